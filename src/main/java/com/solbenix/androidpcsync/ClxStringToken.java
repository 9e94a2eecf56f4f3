/*
 * Splits a string on one character or on a separator string and keeps a read position, so each
 * getNextToken call goes on from where the last one stopped.
 */
package com.solbenix.androidpcsync;

/**
 * Custom version of StringTokenizer that works like StringTokenizer, without reparsing the string each time
 *
 */
public class ClxStringToken {


	private String m_sString = null;
	private char m_cToken = (char)0;
	private String m_sToken = null;
	/**
	 * Start of the next token; -1 once the input is used up, which is what hasMoreTokens checks,
	 * and after that getNextToken returns an empty string.
	 */
	private int m_iLastPos = 0;
	private int iStrLen;
	
	public ClxStringToken(String a_sString, char a_cToken) {
		m_sString = a_sString;
		m_iLastPos = 0;
		m_cToken = a_cToken;
		iStrLen = a_sString.length();
	}
	
	public ClxStringToken(String a_sString, String a_sToken) {
		m_sString = a_sString;
		m_iLastPos = 0;
		m_sToken = a_sToken;
		iStrLen = a_sString.length();
	}
		
	
	public boolean hasMoreTokens() {
		boolean bResult = false;
		if (m_iLastPos != -1) bResult = true;
		return bResult;
	}
	
	
	public void setString(String a_sString) {
		m_sString = a_sString;
		m_iLastPos = 0;
		iStrLen = a_sString.length();
	}
	
	
	/**
	 * These overloads change the separator for this call and the calls after it, so one scan can
	 * switch separators partway through.
	 */
	public String getNextToken(String a_sToken) {
		m_sToken = a_sToken;
		m_cToken = (char)0; 
		return getNextToken();
	}
	
	
	public String getNextToken(char a_cToken) {
		m_sToken = null;
		m_cToken = a_cToken; 
		return getNextToken();
	}
	
	public String getNextToken() {
		String sToken = "";
		if (!hasMoreTokens()) return sToken;
				
		int iIndex;
		if (m_sToken == null) iIndex = m_sString.indexOf(m_cToken, m_iLastPos);
		else iIndex = m_sString.indexOf(m_sToken, m_iLastPos);
		if (iIndex >= 0) sToken = m_sString.substring(m_iLastPos, iIndex);
		else sToken = m_sString.substring(m_iLastPos);
		
		// A separator that ends the string closes the scan, so "a,b," gives "a" and "b" with no
		// trailing empty token, while "a,,b" gives an empty token in the middle.
		m_iLastPos = iIndex;
		if (m_iLastPos >= 0) {
			if (m_sToken == null) m_iLastPos++;
			else m_iLastPos += m_sToken.length();
			if (m_iLastPos >= iStrLen) m_iLastPos = -1;
		}
		return sToken;
	}
	
}
