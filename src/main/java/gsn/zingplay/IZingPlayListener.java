/*
 * Receives ZingPlay login results: a session key on success, or an integer error code.
 */
package gsn.zingplay;

public interface IZingPlayListener
{
	void onResponseSession(String sessionKey);
	void onResponseFail(int error);
}
