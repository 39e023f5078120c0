package com.briremex.ge;

//*****************************************************************************
//	Use for AskSave dialog with default options.  Either a Mac type or an
//	extension is returned to indicate what type the default save should be
//	set to.
//*****************************************************************************

public abstract class AskSaveDefaultStruct
	{
	//	**********************************   classes   ****************************
	
	public static class Options
		{
		static final int CREATOR_FILETYPE = 1;
		static final int FILETYPE = 2;
		static final int EXT = 3;
		static final int UNKNOWN = 4;
		
		public int type;
		/**
		 * Zero and null serve as "not set" for the fields the type does not use.
		 */
		public int creator = 0;
		public int fileType = 0;
		public String ext = null;
		}

	//	**********************************   abstract   ***************************

	public abstract boolean ask(Options options);
}
