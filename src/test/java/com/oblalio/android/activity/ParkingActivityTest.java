/*
 * Robolectric tests drive the parking screen the way a user reaches it, starting from the home
 * screen, against the TestServer rule's canned API answers. They cover the info, offers and
 * vacancy tabs, directions from the car park pin, the My-car lookup by card number, the pillar QR
 * scanner and the parking reminder alarm chain. The helpers build on each other: openFromHome taps
 * a home view and builds ParkingActivity from the intent that tap recorded, openMyCar then
 * switches to the My-car tab, and confirmCard also types, remembers and submits a card. Server
 * answers arrive asynchronously, so assertions wait through idleUntil, which keeps running the
 * looper until a condition holds.
 */
package com.oblalio.android.activity;

import static com.oblalio.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oblalio.android.PreferenceUtils;
import com.oblalio.android.R;
import com.oblalio.android.TestServer;
import com.oblalio.android.alarm.CheckCarParkedService;
import com.oblalio.android.api.ApiResponseObject;
import com.oblalio.android.fragment.parking.ParkingMyCarFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class ParkingActivityTest {
    /**
     * The rule's server answers every request the app makes in these tests, and its baseUrl
     * prefixes the addresses the web views are expected to load.
     */
    @Rule public TestServer testServer = new TestServer();

    /**
     * The exact Google Maps directions address the app builds for the car park. The pin test and
     * the 25 km threshold test both expect it, including the no-location case.
     */
    private static final String GOOGLE_TO_CARPARK =
            "https://www.google.com/maps/dir/?api=1&destination=22.314913579077583,114.22425182029632&travelmode=driving";

    /**
     * The Robolectric application, used to grant runtime permissions and to install packages that
     * the app can then find.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Companion fields are static and outlive each test in the same JVM, so they are reset before
     * every test. The crazy ad is marked as already shown, and the card number and car QR location
     * are cleared so one test's parked car never appears in the next.
     */
    @Before
    public void newProcess() {
        MainActivity.Companion.setCrazyAdShown(true);
        ParkingMyCarFragment.Companion.setOctopusCardNum(null);
        ParkingMyCarFragment.Companion.setCarQRCodeLoc(null);
    }

    /** The home screen, then the tap on one of its views that opens the parking screen. */
    private ParkingActivity openFromHome(int viewId) {
        MainActivity main = MainActivityTest.startHome();
        assertTrue(main.findViewById(viewId).performClick());
        // getNextStartedActivity removes the intent that the click recorded. Building
        // ParkingActivity from it passes on the extras that choose which tab opens first.
        return Robolectric.buildActivity(ParkingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private ParkingActivity openMyCar() {
        ParkingActivity parking = openFromHome(R.id.tv_menu_parking);
        parking.findViewById(R.id.btn_parking_my_car).performClick();
        // The tab switch only takes effect once the main looper runs, so the looper is idled
        // before any caller looks up the My-car views.
        shadowOf(Looper.getMainLooper()).idle();
        return parking;
    }

    /** Types the card number on the My-car tab, ticks "remember me" and confirms. */
    private ParkingActivity confirmCard(String card) {
        ParkingActivity parking = openMyCar();
        ((EditText) parking.findViewById(R.id.et_car_parked_octopus)).setText(card);
        // Ticking remember-me is what stores the card in preferences. The reminder tests depend on
        // it, because the alarm service looks the car up by that stored card.
        parking.findViewById(R.id.tv_octopus_remember_me).performClick();
        parking.findViewById(R.id.btn_parking_octopus_confirm).performClick();
        return parking;
    }

    /**
     * A GPS location at the given point, stamped with the current wall-clock time.
     */
    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void opensOnTheTabItsExtrasAskForAndTheInfoTabLoadsItsPage() {
        ParkingActivity info = openFromHome(R.id.tv_menu_parking);
        // Opened from the parking menu item, the screen starts on the info tab, whose web view
        // loads the parking info page from the test server.
        assertTrue(info.findViewById(R.id.btn_parking_info).isSelected());
        WebView web = info.findViewById(R.id.webview);
        assertEquals(testServer.server.baseUrl() + "/mall.example/webview/en/parkingInfo", shadowOf(web).getLastLoadedUrl());

        // Opened from the landing car park image, the screen starts on the vacancy tab instead, so
        // the info button is not selected.
        ParkingActivity vacancy = openFromHome(R.id.iv_landing_carpark_ym2);
        assertTrue(vacancy.findViewById(R.id.btn_parking_vacancy).isSelected());
        assertFalse(vacancy.findViewById(R.id.btn_parking_info).isSelected());
    }

    @Test
    public void offerListOpensTheOfferDetailWithItsHtml() {
        ParkingActivity parking = openFromHome(R.id.tv_menu_parking);
        parking.findViewById(R.id.btn_parking_offers).performClick();
        // The offers come from the server, so the looper is run until the list has bound both
        // rows.
        idleUntil(() -> {
            RecyclerView list = parking.findViewById(R.id.recyclerview);
            return list != null && list.getChildCount() == 2;
        });
        RecyclerView list = parking.findViewById(R.id.recyclerview);
        TextView second = list.getChildAt(1).findViewById(R.id.tv_parking_offfer_name);
        assertEquals("Night parking $60", second.getText().toString());
        list.getChildAt(1).findViewById(R.id.ll_item_container).performClick();

        // Tapping the second row starts the offer detail. Its intent is reused to build that
        // screen.
        Intent intent = shadowOf(parking).getNextStartedActivity();
        ParkingOfferDetailActivity detail = Robolectric.buildActivity(ParkingOfferDetailActivity.class, intent).setup().get();
        WebView web = detail.findViewById(R.id.webview);
        // The detail HTML is set with loadDataWithBaseURL only after its own fetch completes, so
        // the test waits for that before checking the body.
        idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<body><p>7pm to 8am for $60.</p></body>"));
        assertEquals("Night parking $60", ((TextView) detail.findViewById(R.id.tv_parking_offer_detail_title)).getText().toString());
        assertEquals("Cars only.", ((TextView) detail.findViewById(R.id.tv_parking_offer_detail_tnc)).getText().toString());
    }

    @Test
    public void vacancyAndRateOnTheMapAndThePinOpensDirectionsFromTheLocation() {
        ParkingActivity parking = openFromHome(R.id.iv_landing_carpark_ym2);
        View pin = parking.findViewById(R.id.ll_pin_carpark1);
        TextView slots = pin.findViewById(R.id.tv_available_slot);
        // The pin shows the vacancy count and hourly rate once the server's answer has been bound.
        idleUntil(() -> "123".contentEquals(slots.getText()));
        assertEquals("$25", ((TextView) pin.findViewById(R.id.tv_hourly_rate)).getText().toString());

        // Fine location is granted and GPS enabled before the tap, so the pin's click can receive
        // a location from the shadow LocationManager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) parking.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        pin.performClick();
        shadowOf(locations).simulateLocation(fix(22.302, 114.177)); // Kowloon
        // Directions start only once a location has been delivered, so the test waits for a
        // started activity.
        idleUntil(() -> shadowOf(parking).peekNextStartedActivity() != null);
        Intent directions = shadowOf(parking).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals(GOOGLE_TO_CARPARK, directions.getDataString());
        // A second location after directions have opened must not start another activity. The
        // listener acts only on the first location it gets.
        shadowOf(locations).simulateLocation(fix(22.303, 114.178));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a later fix opens directions again", shadowOf(parking).getNextStartedActivity());
    }

    @Test
    public void googleMapsWithin25KmOfTheConfiguredPointBaiduMapBeyond() {
        // The activity is built without extras and handleDirection is called directly with chosen
        // locations.
        ParkingActivity parking = Robolectric.buildActivity(ParkingActivity.class).setup().get();
        // locationHK is (22.320294, 114.135418); 0.22 degrees of latitude north is about 24.3 km, 0.23 about 25.4 km
        parking.handleDirection(fix(22.540294, 114.135418));
        // 22.540294 is 0.22 degrees north of the configured point, about 24.3 km away and within
        // 25 km, so the Google Maps address is used.
        assertEquals(GOOGLE_TO_CARPARK, shadowOf(parking).getNextStartedActivity().getDataString());

        // 0.23 degrees north, about 25.4 km, is past the limit. With no Baidu app installed, the
        // Baidu web directions address is used, with this location as the origin.
        parking.handleDirection(fix(22.550294, 114.135418));
        String web = shadowOf(parking).getNextStartedActivity().getDataString();
        assertTrue(web, web.startsWith("https://api.map.baidu.com/direction?origin=latlng:22.550294,114.135418|"));
        assertTrue(web, web.contains("&destination=latlng:22.314913579077583,114.22425182029632|"));

        // Once a package named like the Baidu Map app is installed, the same location gives the
        // baidumap: scheme instead of the web address.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baidu);
        parking.handleDirection(fix(22.550294, 114.135418));
        assertTrue(shadowOf(parking).getNextStartedActivity().getDataString().startsWith("baidumap://map/direction?origin=latlng:22.550294,"));

        // no location (permission refused): Google Maps
        parking.handleDirection(null);
        assertEquals(GOOGLE_TO_CARPARK, shadowOf(parking).getNextStartedActivity().getDataString());
    }

    @Test
    public void myCarByCardShowsEntryTimeAndALiveDurationAndRemembersTheCard() {
        // The server reports card 12345678 as parked 95 minutes ago, which the duration shows as
        // hours and minutes, 01:35.
        ParkingActivity parking = confirmCard("12345678"); // parked 95 minutes ago
        TextView duration = parking.findViewById(R.id.tv_parking_duration);
        idleUntil(() -> "01:35".contentEquals(duration.getText()));
        assertEquals(View.VISIBLE, parking.findViewById(R.id.ll_car_parked_container).getVisibility());
        String entry = ((TextView) parking.findViewById(R.id.tv_parking_entry_time)).getText().toString();
        // The entry time is shown to the second, as HH:mm:ss after its label.
        assertTrue(entry, entry.matches("Entry time: \\d\\d:\\d\\d:\\d\\d"));
        // The card was remembered because confirmCard ticks remember-me.
        assertEquals("12345678", PreferenceUtils.Companion.getCarOctopusCardNum(parking));

        // A second more than the minute: each frame the host draws meanwhile moves its clock on by
        // 15 ms, which the one-second ticker then runs behind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After 61 seconds, 95 plus 1 is 96 minutes, so the display reads 01:36.
        assertEquals("01:36", duration.getText().toString());
    }

    @Test
    public void durationTicksBySecondsCarryingIntoMinutesAndHours() {
        // Worked carry: from 1:59:58, the first tick gives 1:59:59, still shown as 01:59. The
        // second tick wraps seconds to 0 and minutes from 60 to 0, and increments the hour, so it
        // shows 02:00.
        ApiResponseObject.ParkingDuration d = new ApiResponseObject.ParkingDuration();
        d.hour = 1;
        d.minute = 59;
        d.second = 58;
        d.increaseBy1S();
        assertEquals("01:59", d.getDurationDisplay());
        d.increaseBy1S();
        assertEquals("02:00", d.getDurationDisplay());
        assertEquals(0, d.second);
    }

    @Test
    public void unknownCardShowsTheNoRecordAlertAndForgetsTheCard() {
        // 00000000 is a card the server has no parking record for.
        ParkingActivity parking = confirmCard("00000000");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No parking record was found.", shadowOf(alert).getMessage().toString());
        // Even though remember-me was ticked, a failed lookup leaves an empty stored card number,
        // and the car panel stays hidden.
        assertEquals("", PreferenceUtils.Companion.getCarOctopusCardNum(parking));
        assertEquals(View.GONE, parking.findViewById(R.id.ll_car_parked_container).getVisibility());
    }

    @Test
    @Config(qualifiers = "land") // the scanner then reads the preview frame unrotated
    public void scannedPillarCodeShowsFloorPlanAndNameOnMyCar() {
        ParkingActivity parking = openMyCar();
        parking.findViewById(R.id.btn_parking_scan_qrcode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(parking).getNextStartedActivityForResult();
        // The scan button starts the scanner for a result under request code 311, which the result
        // has to come back with.
        assertEquals(311, scan.requestCode);

        // A back camera is registered at index 0 with orientation 90 so the scanner view can open
        // a camera in the shadow environment.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, scan.intent).setup().get();
        // On setup the scanner asks for the camera permission. Here it is granted and the result
        // is delivered with request code 102, so the scanner goes on to start the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scanner.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The scanner view is the first child of the scanner's frame layout.
        ZXingScannerView view = (ZXingScannerView) ((FrameLayout) scanner.findViewById(R.id.fl_qr_code_scanner)).getChildAt(0);
        // The camera opens asynchronously, so the test polls the view's camera through reflection
        // until it is set.
        idleUntil(() -> cameraOf(view) != null);
        Camera camera = cameraOf(view);
        // Feeding one synthetic frame that shows the code lets the view decode it, and the scanner
        // then finishes with a result.
        view.onPreviewFrame(previewFrameShowing(view, camera, "CARPARK-B1-A01"), camera);
        idleUntil(scanner::isFinishing);

        // The scanner's result code and intent are handed back to the parking screen as its
        // activity result, under the same request.
        shadowOf(parking).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The server resolves the scanned code to the pillar's readable location. The floor plan
        // image loads afterwards, and the direction button is shown carrying the exit id as its
        // tag.
        assertEquals("B1 Zone A, Pillar 01", ((TextView) parking.findViewById(R.id.tv_car_parked_location)).getText().toString());
        ImageView plan = parking.findViewById(R.id.iv_car_location_floorplan);
        idleUntil(() -> plan.getDrawable() != null);
        View direction = parking.findViewById(R.id.btn_direction);
        assertEquals(View.VISIBLE, direction.getVisibility());
        assertEquals("exit-b1-east", direction.getTag());
    }

    @Test
    public void unknownCodeShowsAnAlertAndKeepsScanning() {
        // Camera access is granted up front so setup does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class).setup().get();
        // handleResult is called directly with a code the server does not know, without going
        // through the camera.
        scanner.handleResult(new Result("CARPARK-B9-Z99", null, null, BarcodeFormat.QR_CODE));
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The alert is shown but the scanner stays open, so the user can scan again.
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void reminderChainNotifiesOpensMyCarAndArmsTheNextAlarm() {
        ParkingActivity parking = confirmCard("12345678"); // parked 1 h 35 min: minute 40 comes in 5 min
        TextView duration = parking.findViewById(R.id.tv_parking_duration);
        idleUntil(() -> "01:35".contentEquals(duration.getText()));
        AlarmManager alarms = (AlarmManager) parking.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm first = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, first.getType());
        // Parked 95 minutes, minute 40 of the second hour is at 100 minutes, and one minute before
        // it is 99. So the wake-up alarm fires 99 − 95 = 4 minutes from now, within one second.
        assertEquals(4 * 60_000, first.getTriggerAtMs() - SystemClock.elapsedRealtime(), 1_000);

        // the alarm goes off: the receiver starts the service, which looks the remembered card up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // The clock is moved on to the trigger time before the alarm is fired. Its receiver then
        // starts the service, which the looper idle lets run.
        shadowOf(alarms).fireAlarm(first);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the started service, so the test builds it from that intent and
        // runs onStartCommand itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckCarParkedService.class.getName(), started.getComponent().getClassName());
        CheckCarParkedService service = Robolectric.buildService(CheckCarParkedService.class, started).create().startCommand(0, 1).get();
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's lookup is asynchronous, and the reminder notification is posted under id 0
        // once the lookup answers.
        idleUntil(() -> shadowOf(notifications).getNotification(0) != null);
        Notification reminder = shadowOf(notifications).getNotification(0);
        // The notification body must match this text exactly, character for character.
        assertEquals("This is parkign reminder", reminder.extras.getString(Notification.EXTRA_TEXT));

        // the next alarm: again one minute before minute 40 of the parked hour, from now
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, next.getType());
        // The server again reports 1 h 35 min for the remembered card, so the re-armed alarm is
        // again 4 minutes from the current elapsed time.
        assertEquals(4 * 60_000, next.getTriggerAtMs() - SystemClock.elapsedRealtime(), 1_000);

        // tapping it: the home screen hands on to the My-car tab
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The home screen hands the reminder's intent on to the parking screen, opened on the
        // My-car tab.
        Intent myCar = shadowOf(main).getNextStartedActivity();
        assertEquals(ParkingActivity.class.getName(), myCar.getComponent().getClassName());
        ParkingActivity reopened = Robolectric.buildActivity(ParkingActivity.class, myCar).setup().get();
        assertTrue(reopened.findViewById(R.id.btn_parking_my_car).isSelected());
        TextView shown = reopened.findViewById(R.id.tv_parking_duration);
        // The reopened tab looks the stored card up itself, so the duration appears without any
        // typing.
        idleUntil(() -> "01:35".contentEquals(shown.getText())); // the remembered card looked up again
    }

    @Test
    public void reminderNeedsARememberedCardAndFromMinute39WaitsForTheNextHour() {
        // The server reports card 11223344 as parked 39 minutes ago.
        ParkingActivity once = openMyCar();
        ((EditText) once.findViewById(R.id.et_car_parked_octopus)).setText("11223344"); // parked 39 minutes ago
        // Confirming without ticking remember-me stores no card, so no alarm is armed.
        once.findViewById(R.id.btn_parking_octopus_confirm).performClick();
        idleUntil(() -> once.findViewById(R.id.ll_car_parked_container).getVisibility() == View.VISIBLE);
        AlarmManager alarms = (AlarmManager) once.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm()); // not remembered: the service could not look the car up

        ParkingMyCarFragment.Companion.setOctopusCardNum(null); // the app starts again, the card typed anew
        AlarmManager armed = (AlarmManager) confirmCard("11223344").getSystemService(Context.ALARM_SERVICE);
        idleUntil(() -> shadowOf(armed).peekNextScheduledAlarm() != null);
        // At minute 39, minute 39 of this hour is already here, so the alarm waits for minute 39
        // of the next hour. That is parked minute 99, 99 − 39 = 60 minutes from now.
        assertEquals(60 * 60_000, shadowOf(armed).peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime(), 1_000);

        // the service re-arms the same way
        CheckCarParkedService service = Robolectric.buildService(CheckCarParkedService.class).create().startCommand(0, 1).get();
        AlarmManager rearmed = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        idleUntil(() -> shadowOf(rearmed).peekNextScheduledAlarm() != null);
        assertEquals(60 * 60_000, shadowOf(rearmed).peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime(), 1_000);
    }

    /**
     * Reads the scanner's camera through reflection. It takes BarcodeScannerView's private
     * mCameraWrapper and then that wrapper's public mCamera field. It returns null while no
     * wrapper exists yet, and any reflection failure fails the test as an AssertionError.
     */
    private static Camera cameraOf(ZXingScannerView view) {
        try {
            Field wrapper = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
            wrapper.setAccessible(true);
            Object w = wrapper.get(view);
            return w == null ? null : (Camera) w.getClass().getField("mCamera").get(w);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An NV21 preview frame, white, with the QR code drawn black inside the scanner's framing rectangle. */
    private static byte[] previewFrameShowing(ZXingScannerView view, Camera camera, String text) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        // The framing rectangle is in preview-pixel coordinates. The QR square takes its shorter
        // side so the whole code fits inside it.
        Rect r = view.getFramingRectInPreview(w, h);
        int side = Math.min(r.width(), r.height());
        BitMatrix qr;
        try {
            qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
        // An NV21 frame is w·h luma bytes followed by w·h/2 interleaved chroma bytes. For example,
        // 640×480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // A chroma value of 128 is neutral, so the frame is grey-scale. The luma part is
        // overwritten below, leaving only the chroma at 128.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int qx = x - r.left;
                int qy = y - r.top;
                // A pixel is dark only when it falls inside the square anchored at the rectangle's
                // top-left corner and its matrix bit is set. Every other pixel stays white.
                boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && qr.get(qx, qy);
                nv21[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }
}
