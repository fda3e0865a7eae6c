/*
 * Fetches reading progress for one document and returns it as a current/total pair. fetch builds a
 * URL from the shared prefix, the document id and a suffix. It runs the inherited authenticated
 * request, passing a fresh Progress as the extra argument. applyJson receives that same object as
 * argv[0] and fills both counters from the response JSON. The result code from execute then
 * decides whether the caller gets the filled Progress or an exception. The single handler instance
 * and the prefix are shared statics set once at class load.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

public class ProgressFetcher extends AuthenticatedRequestHandler
{

	/* singleton */
	private static ProgressFetcher instance;
	
	/* progress url prefix */
	private static String urlPrefix;

	public static class Progress
    {
        public int current;
        public int total;

        /**
         * Negative while the reader is short of the total, e.g. current 3 and total 10 gives -7;
         * positive if current overshoots.
         */
        public int difference()
        {
        	try {
        		return current - total;
			} catch (PortalRuntimeFault e) {
			}
        	return 0;
        }
        
        /**
         * True once current reaches or passes total, e.g. 10 of 10 or 11 of 10; false for 9 of 10.
         */
        public boolean isComplete()
        {
        	try {
        		return current >= total ? true : false;
			} catch (PortalRuntimeFault e) {
			}
        	return false;
        }
    }
    
    static {
    	// Both statics are assigned once here; if this block fails, fetch runs with a null
    	// instance or prefix.
    	try {
			instance = new ProgressFetcher();
			urlPrefix = ApiResult.decode(SubstringDecryptor.substring(16, ""));
		} catch (PortalRuntimeFault e) {
		}
    }

    public static Progress fetch(String docId, Context context) throws ApiException, LimitException
    {
    	try {
			Progress progress = new Progress();
			String url = urlPrefix+docId+StringDecryptor.regionMatches("",37);
			// The Progress passed last becomes argv[0] in applyJson, so it is filled in place
			// before execute returns SUCCESS.
			switch(instance.execute(url, null, context, progress))
			{
				case SUCCESS:
					break;
	
				case LIMIT_EXCEEDED:
					throw new LimitException();
					
				default:
					throw new ApiException(SubstringDecryptor.substring(3, ""));			
			}
			
			return progress;
		} catch (PortalRuntimeFault e) {
		}
    	// Reached only when a PortalRuntimeFault is caught, so callers can receive null instead of
    	// a Progress.
    	return null;
    }

    @Override
    public ApiResult.ResultCode applyJson(JSONObject json, Object... argv) throws JSONException
    {
    	try {
			Progress progress = (Progress)argv[0];
			// Relies on the argument order set by fetch; a missing key makes getInt throw
			// JSONException to the caller.
			progress.current = json.getInt(SubstringDecryptor.substring(2205, "~kmrdlw"));
			progress.total = json.getInt(StringDecryptor.regionMatches("wkqgk",3));
	
	        return ApiResult.ResultCode.SUCCESS;
    	} catch (PortalRuntimeFault e) {
		}
    	return null;
    }
}
