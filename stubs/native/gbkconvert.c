/* Stand-in for libgbkconvert, loaded by com.dordero.NavFrameSDK before libNavFrame; the project calls none of its functions. */
