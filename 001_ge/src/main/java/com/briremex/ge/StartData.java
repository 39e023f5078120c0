/*
 * Holds build-time flags and the directory of the running application, computed once when the
 * class initializes. pathToJarParent and urlOfJar both find where a class was loaded from by
 * asking its class loader for the class's own .class resource. They then cut that resource URL
 * down to the jar or the class-tree root.
 */
package com.briremex.ge;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;

public class StartData {
	public static final boolean LITE = false;
	public static final boolean PRERELEASE = false;
	public static final boolean DEBUG_CK = false;
	public static final boolean DEBUG_START = false;

	public static final Date expires = null;

	// directory containing the application jar
	public static final String jarParentPath =
			pathToJarParent(StartData.startDataClass == null ?
					(StartData.startDataClass = classForName(
							"com.briremex.ge.StartData")) : StartData.startDataClass);

	/**
	 * Returns the directory containing the jar or class-tree root, URL-decoded, with a trailing
	 * slash, or null when the resource is not found.
	 */
	public static String pathToJarParent(Class theClass) {
		String path = null;
		String fullName = theClass.getName().replace('.', '/');
		URL url = theClass.getClassLoader().getResource(fullName + ".class");
		if (url != null) {
			String fullPath = url.getFile();
			// For a jar URL such as file:/Apps/GE/x.jar!/com/briremex/ge/Start.class, the prefix
			// and the "!" suffix are cut, leaving /Apps/GE/x.jar. The method returns /Apps/GE/.
			int sep = fullPath.lastIndexOf("!");
			if (sep >= 0)
				fullPath = fullPath.substring("file:".length(), sep);
			else
				fullPath = fullPath.substring(0, fullPath.lastIndexOf(fullName));
			File file = new File(fullPath);
			path = file.getParent();
			path = URLDecoder.decode(path);
			if (!path.endsWith("/"))
				path += "/";
		}
		return path;
	}

	/**
	 * Keeps the full URL form up to the package path, giving for example
	 * jar:file:/Apps/GE/x.jar!/, or null if the resource is missing.
	 */
	public static String urlOfJar(Class theClass) {
		String path = null;
		String fullName = theClass.getName().replace('.', '/');
		URL url = theClass.getClassLoader().getResource(fullName + ".class");
		if (url != null) {
			String str = url.toExternalForm();
			path = str.substring(0, str.lastIndexOf(fullName));
		}
		return path;
	}

	static Class startDataClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}
}
