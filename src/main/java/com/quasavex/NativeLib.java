package com.quasavex;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * This class is a wrapper for the native decoder library.
 */
class NativeLib
{
	public static NativeLib instance = null;

	public static final NativeLib sharedInstance;

	// SINGLETON pattern
	static
	{
		NativeLib current;
        synchronized(NativeLib.class)
 	   	{
 	   		if (instance == null)
 	   		{
 	   			instance = new NativeLib();
	    	}
 	   		current = instance;
 	   	}

        sharedInstance = current;
    }

	public NativeLib()
	{
		try
		{
			Log.i("NativeLib", "Loading native decoder library \"libcortexdecoder.so\"");
			System.loadLibrary("cortexdecoder");
		}
		catch (Exception e)
		{
			Log.e("NativeLibError", "Error loading native decoder library \"libcortexdecoder.so\":", e);
		}
		catch (Error e)
		{
			Log.e("NativeLibError", "Error loading native decoder library \"libcortexdecoder.so\":", e);
		}

		CRD_FreeVerifier(1);

		// Create the library instance
		int ret = CRD_Create();

		if (ret != 1)
		{
			Log.e("NativeLib", "Error creating CRD handle------------------------------");
		}

		setParameter(359, 0);
		setParameter(360, 0);
		setParameter(361, 0);
		setParameter(362, 0);

		setParameter(99, 1782480773);

		setParameter(8, 0);
	}

	/*
	 * Wrapper function to set the native parameters on handle 1.
	 *
	 * @param paramNumber the number of the parameter to set.
	 * @param value the value to set for the parameter.
	 */
	public final void setParameter(int paramNumber, int value)
	{
		CRD_Set(1, paramNumber, value);
	}

	public final native int CRD_FreeVerifier(int handle);

	/*
	 * Creates a handle for the decoder.
	 */
	public final native int CRD_Create();

	/*
	 * Sets an integer parameter.
	 */
	public final native int CRD_Set(int handle, int parameterId, int paramValue);

	/*
	 * Sets a parameter from a buffer.
	 */
	public final native int CRD_Set(int handle, int parameterId, ByteBuffer value);

	public final native int CRD_InitMulti(int handle, int deblurTurnOn);

	public final native int CRD_DecodeMulti(int handle, int numberOfThreads);

	public final native int CRD_GetMulti(int handle, int numberOfThreads);

	public final native byte[] CRD_GetMulti2(int handle, int numberOfThreads, int maxStringSize);

	/*
	 * Gets the integer value of the parameter.
	 */
	public final native int CRD_Get(int handle, int parameterId, int maxStringSize);

	public final native int CRD_InitVerifier(int handle, int expBb_X,
				int expBb_Y, int expBb_Width, int expBb_Height);

	/*
	 * Gets the parameter value as bytes.
	 */
	public final native byte[] CRD_Get2(int handle, int parameterId, int maxStringSize);
}
