#!/bin/sh
# Assembles "General Edit.app" as the program reads it (package phase, after the jar):
#   make-bundle.sh APP MAIN_JAR START_JAR REGEXP_JAR JAVA_HOME
# Copies src/bundle/Contents, builds the native stand-in stubs/libQGE/qge.c with gcc for this
# machine into Contents/Resources/Java/libQGE.jnilib, adds the jars, and as the last step writes
# Contents/Resources/Java/checksum with WriteChecksum.java (the program's own checksum code).
set -e
app=$1 main_jar=$2 start_jar=$3 regexp_jar=$4 java_home=$5
here=$(cd "$(dirname "$0")" && pwd)
java_dir="$app/Contents/Resources/Java"

rm -rf "$app"
mkdir -p "$java_dir"
cp -R "$here/Contents/." "$app/Contents/"
chmod +x "$app/Contents/MacOS/Start"
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
	-o "$java_dir/libQGE.jnilib" "$here/../../../stubs/libQGE/qge.c"
cp "$start_jar" "$java_dir/Start.jar"
cp "$main_jar" "$java_dir/General Edit.jar"
cp "$regexp_jar" "$java_dir/jakarta-regexp-1.4.jar"

"$java_home/bin/java" -Djava.awt.headless=true -cp "$java_dir/Start.jar:$java_dir/General Edit.jar" \
	"$here/WriteChecksum.java"
