package jp.galnorex.kreader.android.epub.books;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.ShelfSyncException;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DeviceAuthorizationApi;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PortalClient;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ReservationStatusApi;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppFlavor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PreferenceValidator;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ReservationDownloadManager;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ReservationStatus;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.UserSession;
import jp.galnorex.kreader.android.epub.widget.KreaderActivity;
import jp.cdjapan.ebook.android.R;

public class ReservationDownloadSettingsActivity extends KreaderActivity {
    private CheckBox checkBox;
    private boolean downloadReserved;
    private String registeredDeviceName;
    private boolean reservationChecked;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }


    private final boolean isNotificationAllowed() {
        int minVal = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.l;
        if (Build.VERSION.SDK_INT >= minVal) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(SubstringDecryptor.substring(153, "wuou{w|auklj"));
            return notificationManager.areNotificationsEnabled();
        }
        // Older platforms: query the app-op state through reflection
        try {
            String serviceName = SubstringDecryptor.substring(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.T, "aqrltv");
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(serviceName);
            ApplicationInfo applicationInfo = getApplicationInfo();
            String packageName = getApplicationContext().getPackageName();
            int uid = applicationInfo.uid;
            Class<?> cls = Class.forName(AppOpsManager.class.getName());
            String methodName = SubstringDecryptor.substring(5, "fnbkbE{BbZgb~e");
            Method method = cls.getMethod(methodName, new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            String fieldName = StringDecryptor.regionMatches("\u0007\u0019\u0015\u001b\u0003\u001e\u001a\u0010\u001e\u001e\u0006\u001a\u0012\u001c\u0015\u0016\u000c\u0010\u0015\u0015", 232);
            int op = ((Integer) cls.getDeclaredField(fieldName).get(Integer.class)).intValue();
            return ((Integer) method.invoke(appOpsManager, op, uid, packageName)).intValue() == 0;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoClassDefFoundError e2) {
            e2.printStackTrace();
            return false;
        } catch (NoSuchFieldException e3) {
            e3.printStackTrace();
            return false;
        } catch (InvocationTargetException e4) {
            e4.printStackTrace();
            return false;
        } catch (IllegalAccessException e5) {
            e5.printStackTrace();
            return false;
        } catch (NoSuchMethodException e6) {
            e6.printStackTrace();
            return false;
        }
    }

    
    private final ReservationStatus resolveDownloadState() {
        try {
            Context context = getApplicationContext();
            String packageName = getPackageName();
            String keyValue = SubstringDecryptor.substring(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.t, "rdqfvsgsafdOcz`c\u007fpv");
            boolean hasKey = PreferenceValidator.isValid(context.getSharedPreferences(packageName, 0).getString(keyValue, ""), this);
            if (!hasKey) {
                return ReservationStatus.DISABLED;
            }
            return ReservationStatus.ENABLED;
        } catch (ShelfSyncException e) {
            return null;
        }
    }

    
    private final boolean isReservationAllowed() {
        if (this.reservationChecked) {
            Context context = getApplicationContext();
            return UserSession.isSignedIn(context);
        }
        return false;
    }

    
    private final void setupCheckBox() {
        try {
            this.checkBox = (CheckBox) findViewById(R.id.reservationCheckState);
            this.checkBox.setOnCheckedChangeListener(null);
            this.checkBox.setChecked(isReservationAllowed());
            this.checkBox.setOnClickListener(new ReservationDownloadSettingsActivityClosure2(this));
        } catch (ShelfSyncException e) {
        }
    }

    
    private final void registerDevice() {
        try {
            ReservationDownloadManager.showProgress(this);
            ReservationDownloadManager manager = new ReservationDownloadManager(this);
            manager.updateReservation(this.downloadReserved, new ReservationDownloadSettingsActivityClosure4(this), new ReservationDownloadSettingsActivityClosure5(this));
        } catch (ShelfSyncException e) {
        }
    }

    
    private final void refreshDeviceName() {
        try {
            setupCheckBox();
            TextView deviceNameTextView = (TextView) findViewById(R.id.registaredDeviceNameTextView);
            deviceNameTextView.setText(this.registeredDeviceName);
        } catch (ShelfSyncException e) {
        }
    }

    
    private final void checkDeviceRegistration() {
        if (!isFinishing()) {
            ReservationDownloadManager.showProgress(this);
        }
        ReservationStatusApi.fetchStatus(this, new ReservationDownloadSettingsActivityClosure3(this));
    }

    
    private final void showDownloadError(PortalClient.ErrorType errorType) {
        while (PortalClient.ErrorType.NONE != errorType) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(R.string.FAILED_DOWNLOAD_RESERVATION_DEVICE);
            builder.setPositiveButton(R.string.OK, null);
            builder.show();
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (ShelfSyncException e) {
        }
    }

    @Override
    public void onSetupViews() {
    }

    @Override
    public void onSetupContent() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            String titleStr = AppFlavor.isPrimaryFlavor() ? StringDecryptor.regionMatches("Sgpawpbl)nd{cb`qua", 1665) : AppFlavor.isSecondaryFlavor() ? StringDecryptor.regionMatches("Tb{lx}ii.k\u007ff|\u007f{trd", 6) : SubstringDecryptor.substring(4, "V`ubz\u007foo,iax~}}rpf");
            setTitle(titleStr);
            setContentView(R.layout.reservation_download_settings);
            TextView detailTextView = (TextView) findViewById(R.id.reservationDownloadDetailText);
            detailTextView.setText(ReservationDownloadManager.isAutoDownloadEnabled() ? R.string.AUTO_DOWNLOAD_RESERVATION_CHECK_MESSAGE : R.string.DOWNLOAD_RESERVATION_CHECK_MESSAGE);
        } catch (ShelfSyncException e) {
        }
    }

    @Override
    public BookRepository getDataSource() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.getUserId(this) < 0) {
            DeviceAuthorizationApi.checkAndRegister(this, new ReservationDownloadSettingsActivityClosure(this));
        } else {
            checkDeviceRegistration();
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            ReservationDownloadManager.dismissProgress();
        } catch (ShelfSyncException e) {
        }
    }

    public void onReservationDownloadCheckButtonClicked(View view) {
        try {
            if (this.checkBox == null) {
                return;
            }
            boolean reservationAllowed = isReservationAllowed();
            this.downloadReserved = !reservationAllowed;
            this.checkBox.setChecked(this.downloadReserved);
            registerDevice();
        } catch (ShelfSyncException e) {
        }
    }

    // Accessors used by the listener classes

    public static String setRegisteredDeviceName(ReservationDownloadSettingsActivity activity, String deviceName) {
        try {
            activity.registeredDeviceName = deviceName;
            return deviceName;
        } catch (ShelfSyncException e) {
            return null;
        }
    }

    public static void handleDownloadError(ReservationDownloadSettingsActivity activity, PortalClient.ErrorType errorType) {
        try {
            activity.showDownloadError(errorType);
        } catch (ShelfSyncException e) {
        }
    }

    public static void startRegistration(ReservationDownloadSettingsActivity activity) {
        activity.registerDevice();
    }

    public static boolean setDownloadReserved(ReservationDownloadSettingsActivity activity, boolean reserved) {
        try {
            activity.downloadReserved = reserved;
            return reserved;
        } catch (ShelfSyncException e) {
            return false;
        }
    }

    public static ReservationStatus getDownloadState(ReservationDownloadSettingsActivity activity) {
        return activity.resolveDownloadState();
    }

    public static boolean setReservationChecked(ReservationDownloadSettingsActivity activity, boolean checked) {
        try {
            activity.reservationChecked = checked;
            return checked;
        } catch (ShelfSyncException e) {
            return false;
        }
    }

    public static boolean isNotificationAllowedFor(ReservationDownloadSettingsActivity activity) {
        return activity.isNotificationAllowed();
    }

    public static boolean isReservationAllowedFor(ReservationDownloadSettingsActivity activity) {
        return activity.isReservationAllowed();
    }

    public static void refreshDevice(ReservationDownloadSettingsActivity activity) {
        activity.refreshDeviceName();
    }

    public static boolean isDownloadReserved(ReservationDownloadSettingsActivity activity) {
        return activity.downloadReserved;
    }

    public static void runDeviceCheck(ReservationDownloadSettingsActivity activity) {
        activity.checkDeviceRegistration();
    }
}
