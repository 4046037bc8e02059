/*
 * Base chat message holding the sender's Facebook id, a checksum and a public server id; the admin
 * and text message types extend it with their own fields.
 */
package com.solbero;

public class ChatinMessage
{

	private String fromFbId;
	private int checkSum;
	/**
	 * Public, so subclass constructors assign it directly instead of passing it to super.
	 */
	public long mServerId;

	public ChatinMessage()
	{

	}

	public ChatinMessage(String fbId, int checkSum)
	{
		this.fromFbId = fbId;
		this.checkSum = checkSum;
	}

	public String getFromFbId()
	{
		return fromFbId;
	}

	public void setFromFbId(String fromFbId)
	{
		this.fromFbId = fromFbId;
	}

	@Override
	public String toString()
	{
		return "Message [fromFbId=" + fromFbId + "]";
	}

	public int getCheckSum()
	{
		return checkSum;
	}

	public void setCheckSum(int checkSum)
	{
		this.checkSum = checkSum;
	}

}
