package jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.UrlBuilder;

/**
 * Opens store URLs in an external app via an intent.
 */
public class StoreLauncher {

	public static void openHome(Context context) {
		Uri storeURI = Uri.parse(UrlBuilder.getHttpsBaseUrlWithSuffix(context));
		if (storeURI != null) {
			Intent intent = new Intent(SubstringDecryptor.substring(4, "ekbug`n%eczj~e<rwa\u007fxv7LRYJ"), storeURI);

			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	public static void openHelp(Context context) {
		Uri storeURI = Uri.parse(UrlBuilder.getStoreUrlWithSuffix(context));
		if (storeURI != null) {
			Intent intent = new Intent(SubstringDecryptor.substring(1925, "dhczfco\"d`{u\u007ff=uvb~ww4MUXI"), storeURI);

			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	public static void openContact(Context context) {
		Uri storeURI = Uri.parse(UrlBuilder.getLocalStoreUrl(context));
		if (storeURI != null) {
			Intent intent = new Intent(StringDecryptor.regionMatches("ffmxdei f~ew}`;wtlpuu2KWZW", 3591), storeURI);

			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	public static void openFaq(Context context) {
		Uri storeURI = Uri.parse(UrlBuilder.getGlobalStoreUrl(context));
		if (storeURI != null) {
			Intent intent = new Intent(SubstringDecryptor.substring(151, "vv}htuy0vnugmp+gd|`ee\"[GJG"), storeURI);

			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	public static void openLicense(Context context) {
		Uri storeURI = Uri.parse(UrlBuilder.getStoreUrlAlt(context));
		if (storeURI != null) {
			Intent intent = new Intent(StringDecryptor.regionMatches("dhczfco\"d`{u\u007ff=uvb~ww4MUXI", 5), storeURI);

			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	public static void openLink(Context context, String partialUrl) {
		Uri storeURI = Uri.parse(UrlBuilder.buildStoreUrl(context, partialUrl));
		if (storeURI != null) {
			Intent intent = new Intent(SubstringDecryptor.substring(64, "!/&1+,\"i!'>.\"9`.3%;<:{\u0000\u001e\u001d\u000e"), storeURI);

			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	public static void openMail(Context context) {
		Uri storeURI = Uri.parse(UrlBuilder.getStoreUrlForLocale(context));
		if (storeURI != null) {
			Intent intent = new Intent(StringDecryptor.regionMatches("oatc}zp;\u007fyl|to2|}kinl-RLCP", 142), storeURI);

			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	public static void openReview(Context context) {
		Uri storeURI = Uri.parse(UrlBuilder.getStoreUrl(context));
		if (storeURI != null) {
			Intent intent = new Intent(StringDecryptor.regionMatches("&&-8$%)`&>%7= {74,055r\u000b\u0017\u001aW", 2279), storeURI);

			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	public static void openSettings(Context context) {
		Uri storeURI = Uri.parse(UrlBuilder.getLocalizedStoreUrl(context));
		if (storeURI != null) {
			Intent intent = new Intent(SubstringDecryptor.substring(138, "keh\u007faft?{}`pxc6xyourp1VHGT"), storeURI);

			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	public static void openSettingsFor(Context context, String book, boolean isAdult) {

		Uri storeURI;
		if (isAdult) {
			storeURI = Uri.parse(UrlBuilder.buildAdultUrl(context, book));
		} else {
			storeURI = Uri.parse(UrlBuilder.buildStoreUrl(context, book));
		}

		if (storeURI != null) {
			Intent intent = new Intent(StringDecryptor.regionMatches("%+\"5' .e%#:*>%|27!?86w\u000c\u0012\u0019\n", 68), storeURI);

			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

}
