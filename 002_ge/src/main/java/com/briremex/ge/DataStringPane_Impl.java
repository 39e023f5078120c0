package com.briremex.ge;

public interface DataStringPane_Impl {
	// common methods for DataStringPane implementations
	
	public ADataStringPane getADataStringPane();
}
