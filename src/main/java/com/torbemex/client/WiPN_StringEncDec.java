/*
 * Encodes a byte string into letter pairs under a 16-byte key and decodes it back, returning 0 on
 * success and -1 on failure. Each value is written as two letters: the high nibble plus 'A', then
 * the low nibble plus 'a'. Encoding starts with a random pair and chains each input byte with the
 * previous value and a key byte; decoding replays that chain from the pairs.
 */
package com.torbemex.client;

import java.util.Arrays;
import java.util.Random;

public class WiPN_StringEncDec {

	public int iPN_StringEnc( byte[] szKey, byte[] szIn, byte[] szOut, int nOutLen)
	{
		String szInp = new String(szIn);
		int nPtr = 0, nPtr2 = 0, nKeyPtr = 0;
		int[] nKey = new int[17];
		
		// Two letters per byte, the leading pair and one spare slot are needed, so the zero fill
		// leaves a terminator; 5 input bytes need 13.
		if( nOutLen < (2 * szIn.length + 3) )	return -1;
		
		for( nPtr = 0; nPtr < 16; nPtr++)
			nKey[nPtr] = szKey[nPtr];
		
		Random rVal = new Random();
		rVal.setSeed( System.currentTimeMillis() );
		nKeyPtr = (rVal.nextInt() & 0x7FFFFFFF) % 256;
		Arrays.fill(szOut, (byte)0 );;
		szOut[nPtr2++] = (byte)(((nKeyPtr & 0xf0) >> 4) + 'A');
		szOut[nPtr2++] = (byte)((nKeyPtr & 0x0f) + 'a');
		for( nPtr = 0; nPtr < szIn.length; nPtr++)
		{
			nKeyPtr = nKeyPtr ^ nKey[( nKeyPtr % 23 * nKeyPtr + nPtr) % 16 ] ^ szIn[nPtr];
			szOut[nPtr2++] = (byte)(( (nKeyPtr & 0xf0) >> 4) + 'A');
			szOut[nPtr2++] = (byte)( (nKeyPtr & 0x0f) + 'a');
		}
		String szRet = new String( szOut );
		return 0;
	}
	public int iPN_StringDnc(byte[] szKey,byte[] szIn, byte[] szOut, int nOutLen)
	{
		String szInp = new String(szIn);
		int nPtr = 0, nLen = 0, nKeyPtr = 0, nChar = 0;
		int[] nKey = new int[17];
		
		for(nPtr = 0; nPtr < szIn.length ; nPtr++){
			if(szIn[nPtr] == 0)break;
			nLen++;
		}
		if( nOutLen < nLen / 2 || nLen % 2 == 1 ) return -1;
		nLen /= 2;
		
		for( nPtr = 0; nPtr < 16; nPtr++){
			nKey[nPtr] = szKey[nPtr];
		}
		
		Arrays.fill(szOut,(byte)0 );
		
		// The first pair is the random start value, not data, so nLen pairs decode to nLen-1
		// bytes.
		nChar = (szIn[0] - 'A') << 4;
		nChar += ( szIn[1] - 'a');
		
		for(nPtr = 0; nPtr < (nLen - 1) ; nPtr++)
		{
			nKeyPtr = nChar;
			// Undoes one encoding step: the previous pair value XOR the same key byte XOR the next
			// pair value gives back the input byte.
			szOut[nPtr] = (byte) (nKeyPtr ^ (nKey[( nKeyPtr % 23 * nKeyPtr + nPtr) % 16 ] ^ (nChar = ((szIn[(2 * nPtr) + 2] - 'A') << 4 ) + (szIn[(2 * nPtr) + 3]- 'a'))));
			if(szOut[nPtr] > 127 || (szOut[nPtr] < 32) ) return -1;
			
		}
		String szRet = new String( szOut );
		return 0;
	}

}
