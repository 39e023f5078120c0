/*
 * Toggle that inverts the app-wide ignore-stationery bit held by AppGE and shows that bit as its
 * checked state on update.
 */
package com.briremex.ge;

class IgnoreStationeryToggle extends AMenuFrameGE.AActionGEToggle
{
	IgnoreStationeryToggle ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
	}
	
	public void
	action () throws Exception
	{
		AppGE.setOpenIgnoreStationeryBit ( ! AppGE.getOpenIgnoreStationeryBit () );
	}
	
	public void
	update ()
	{
		setSelected ( AppGE.getOpenIgnoreStationeryBit () );
	}
}
