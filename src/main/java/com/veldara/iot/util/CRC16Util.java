package com.veldara.iot.util;

/**
 * CRC-16 （循环冗余校验码）  
 * 
 * width = 16 bits  
 * truncPoly  = 0x08005    
 * init = 0xFFFF   
 * refIn = true  
 * refOut = true   
 * xorOut= 0x0000   
 * check  = 0x4B37  
 * name = "CRC-16"  
 * 
 */
public class CRC16Util {
	/**
	 * 对一组字符进行CRC16校验
	 * @param buffer 一组字符的ASCII码
	 * @return CRC16校验结果
	 */
	public static int checkSum(int[] buffer) {  
		int crc = 0xFFFF;
	  
	    for (int i = 0; i < buffer.length; i++) {  
	        crc = crc ^ (buffer[i] & 0xFF);  
	        for (int j = 0; j < 8; j++) {  
	            if ((crc & 1) != 0) {  
	                crc = (crc >> 1) ^ 0xA001;  
	            } else {  
	                crc = crc >> 1;  
	            }  
	        }  
	    }  
	  
	    return crc;  
	}
	
	public static void main(String[] args) {
		int[] buffer = new int[6];
		buffer[0] = 0x05;
		buffer[1] = 0x03;
		buffer[2] = 0xF0;
		buffer[3] = 0x4C;
		buffer[5] = 0x02;
		
		int crcResult = checkSum(buffer);
		System.out.println(String.format("crcResult = %s", crcResult));
	}
}
