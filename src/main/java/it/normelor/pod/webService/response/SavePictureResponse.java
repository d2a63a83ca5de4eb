/*
 * Extends ResponseBase with a PictureID that stays zero unless the reply sets it.
 */
package it.normelor.pod.webService.response;

public class SavePictureResponse extends ResponseBase
{
	public int PictureID;

	public SavePictureResponse()
	{
		PictureID = 0;
	}
}
