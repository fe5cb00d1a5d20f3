package com.brarilio.client.api.embeddedscripts.soap;

/**
 *	This class is used as an atom for passing file type parameters to scripts.
 */
public class AttachedFile
{
	private String filename = null; 

	/**
	 *	@param filename a valid, existing and ready file name.
	 */
	public AttachedFile( String filename ) throws NullPointerException
	{
		// Rejects null up front, so getFileName never returns null.
		if(filename != null)
			this.filename = filename;
		else
			throw new NullPointerException("File Name is null");
	}

	/**
	 *	@return a valid, existing and ready file name.
	 */
	public String getFileName(){ return filename; }
}
