/*
 * Keeps a Context, and MsgFromNative answers each native message by ignoring its arguments and
 * returning -1.
 */
package com.calbezo.mamibaoxiang.ACSP;

import android.content.Context;
import android.content.Intent;

public class ACSPUser {

	Context			mContext;
    static Intent   Marketintent = null;

    private static final int	CSP_USERMESSAGE_START	= 1000;
    private static final int	CSP_USERMSG_MARKET		= CSP_USERMESSAGE_START + 1;
    
    public ACSPUser(Context context) {
    	mContext 		= context;
    }

	public int MsgFromNative(int From, int uID, String szUID1, String szUID2, String szUID3, String szUID4)
	{
		int iRet = -1;
		return iRet;
	}
}
