package com.briremex.ge;

class CarbonModal {
    public String path;
    
    /**
     * Run the native code. path is an output filled in by the callback.
     **/
    public native void testModal();
    
    public void run() {
	// The path from an earlier callback is cleared first; the native testModal() is not called
	// between the two messages.
	path = null;
	System.out.println("about to testModal");
	System.out.println("return from testModal");
    } // run()
    
    /**
     * Receives the answer from the native code.
     **/
    public void callback(String path) {
	// This is the only place that sets path to a non-null value.
	System.out.println("callback: " + path);
	this.path = path;
    }
    
} // CarbonModal
