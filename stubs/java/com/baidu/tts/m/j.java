/* Stand-in for the Baidu speech SDK's internal parameter-set type. */
package com.baidu.tts.m;

public class j {
}
