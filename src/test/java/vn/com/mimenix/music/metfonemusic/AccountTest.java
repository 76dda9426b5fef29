/*
 * Drives the whole app under Robolectric against the server that AppHost exposes as host.server,
 * covering login, logout, session expiry and the service screen. Each test starts MainActivity
 * with or without a detected subscriber number, taps views, and waits for the round trip before
 * checking the drawer, toasts, focused fields and the server's own state. Captcha codes are read
 * from the server for the app's session cookie, and PINs from the SMS the server recorded, so the
 * flows run as a user would. tearDown stops the host and clears the static account so no login
 * carries over.
 */
package vn.com.mimenix.music.metfonemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vn.com.mimenix.music.metfonemusic.account.GetPinFragment;
import vn.com.mimenix.music.metfonemusic.account.LoginFragment;
import vn.com.mimenix.music.metfonemusic.account.ManageServicesFragment;
import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.net.HeaderManager;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The subscriber number used by most tests; the server lets it log in and holds its service
     * flags.
     */
    private static final String DARA = "0971000001";
    /**
     * The account rows in drawer order, below the header.
     */
    private static final List<String> ACCOUNT_ROWS = Arrays.asList("My ringback tones", "Copy ringback tone", "Caller groups", "Manage services", "Log out");
    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
        MetfoneMusicApplication.account = null;
    }

    private void start(String detected) {
        host.server.setDetectedMsisdn(detected);
        main = host.launch();
        // With no detected number only the home screen is awaited; with one, the automatic login
        // too.
        host.waitFor(() -> AppHost.homeLoaded(main) && (detected == null || MetfoneMusicApplication.isLoggedIn()));
        host.idle();
    }

    private View header() {
        // The drawer header is the item at adapter position 0 of the menu list.
        return ((RecyclerView) main.findViewById(R.id.listmenu)).findViewHolderForAdapterPosition(0).itemView;
    }

    /** The drawer's rows below the header, with the account rows swapped in where the header offers them. */
    private List<String> accountRows() {
        // When the logged-in header is shown but the rows are not the account ones, the header's
        // change-menu button swaps them in.
        if (visible(R.id.layout_login) && !AppHost.drawerRows(main).contains("Log out")) {
            header().findViewById(R.id.iv_change_menu).performClick();
            host.idle();
        }
        List<String> rows = AppHost.drawerRows(main);
        // Row 0 is the header, so it is dropped.
        return rows.subList(1, rows.size());
    }

    /** Whether the drawer header shows the view (the drawer itself may be closed). */
    private boolean visible(int id) {
        return header().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void drawerRow(String title) {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.listmenu);
        int i = AppHost.drawerRows(main).indexOf(title);
        // A title not in the current rows is looked for again after the account rows are swapped
        // in.
        if (i < 0) {
            accountRows();
            i = AppHost.drawerRows(main).indexOf(title);
        }
        drawer.findViewHolderForAdapterPosition(i).itemView.performClick();
        host.idle();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        host.waitFor(() -> {
            // Ready only once the fragment is found and its view exists.
            T f = AppHost.fragment(main.getSupportFragmentManager(), type);
            return f != null && f.getView() != null;
        });
        return AppHost.fragment(main.getSupportFragmentManager(), type);
    }

    /** The code the screen's captcha image shows, once loaded: the one drawn for the app's session. */
    private String captcha(Fragment screen, int imageId) {
        ImageView image = (ImageView) screen.getView().findViewById(imageId);
        // Waits until ImageLoader has no load pending for the view and a drawable is set, so the
        // code matches the image shown.
        host.waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(image) == null && image.getDrawable() != null);
        // The server keys captchas by session id, taken here from the saved cookie without its
        // "SID=" prefix.
        return host.server.captchaCode(HeaderManager.cachedHeader.replace("SID=", ""));
    }

    private static void type(Fragment screen, int id, String text) {
        ((EditText) screen.getView().findViewById(id)).setText(text);
    }

    /** Taps the view and waits for the toast it leads to. */
    private String tapForToast(Fragment screen, int id) {
        // Clearing first keeps an earlier toast from being read as this tap's result.
        ShadowToast.reset();
        screen.getView().findViewById(id).performClick();
        host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        host.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private int focused(Fragment screen) {
        View f = screen.getView().findFocus();
        // 0 stands for no focused view.
        return f == null ? 0 : f.getId();
    }

    private LoginFragment openLogin() {
        header().findViewById(R.id.bt_login).performClick();
        host.idle();
        return shown(LoginFragment.class);
    }

    /** Asks a PIN for the phone on the Get PIN screen; back on the login screen. */
    private String getPin(LoginFragment login, String phone) {
        login.getView().findViewById(R.id.btn_getPin).performClick();
        GetPinFragment pin = shown(GetPinFragment.class);
        type(pin, R.id.user_name, phone);
        type(pin, R.id.catpcha_login, captcha(pin, R.id.iv_catpcha_login));
        pin.getView().findViewById(R.id.btn_getPin).performClick();
        // The Get PIN screen closes once the PIN is sent, and the PIN is the last SMS the server
        // recorded for the phone.
        host.waitFor(() -> !pin.isAdded());
        return host.server.lastSms(phone);
    }

    private void login(String phone) {
        // The full user path: Get PIN, then login with that PIN and the login screen's own
        // captcha.
        String code = getPin(openLogin(), phone);
        LoginFragment login = shown(LoginFragment.class);
        type(login, R.id.user_name, phone);
        type(login, R.id.password, code);
        type(login, R.id.catpcha_login, captcha(login, R.id.iv_catpcha_login));
        login.getView().findViewById(R.id.btnLoin).performClick();
        // Waits for both the login and the login screen closing.
        host.waitFor(() -> MetfoneMusicApplication.isLoggedIn() && !login.isAdded());
        host.idle();
    }

    private JsonObject service(String phone) {
        // The subscriber's server state as JSON; its "service" object holds flags such as
        // registered and actived.
        return JsonParser.parseString(host.server.subscriber(phone)).getAsJsonObject().getAsJsonObject("service");
    }

    @Test
    public void getPinThenLoginShowsTheAccountInTheDrawer() {
        start(null);
        assertTrue(visible(R.id.bt_login));
        login(DARA);

        assertNull(AppHost.fragment(main.getSupportFragmentManager(), LoginFragment.class));
        // The header shows the subscriber's name, number and the menu label after login.
        assertEquals(Arrays.asList("Sok Dara", DARA, "Menu"), AppHost.texts(header()));
        assertEquals(ACCOUNT_ROWS, accountRows());
        // the PIN is not kept in the app's preferences
        assertFalse(main.getSharedPreferences("FilmPreference", Context.MODE_PRIVATE).contains("password"));
    }

    @Test
    public void logoutFromDrawer() {
        start(DARA);
        drawerRow("Log out");
        host.waitFor(() -> !MetfoneMusicApplication.isLoggedIn());
        host.idle();

        assertTrue(visible(R.id.bt_login));
        assertFalse(visible(R.id.layout_login));
        assertFalse(AppHost.drawerRows(main).contains("Log out"));
    }

    @Test
    public void detectedSubscriberStartsLoggedIn() {
        start(DARA);
        assertEquals(DARA, MetfoneMusicApplication.getAccount().phoneNumber);
        assertEquals(Arrays.asList("Sok Dara", DARA, "Menu"), AppHost.texts(header()));
        assertEquals(ACCOUNT_ROWS, accountRows());
    }

    @Test
    public void sessionExpiryLogsOutEachTime() throws Exception {
        start(DARA);
        // Two rounds check that the expiry is handled again after a new login, not only the first
        // time.
        for (int time = 0; time < 2; time++) {
            if (time > 0) {
                login(DARA);
            }
            // the server forgets the login
            HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + "account/logout").openConnection();
            c.setRequestProperty("Cookie", HeaderManager.cachedHeader);
            assertEquals(200, c.getResponseCode());
            c.disconnect();

            ShadowToast.reset();
            // The screen's request gets the session-expired answer, which must log the app out and
            // show the timeout toast.
            drawerRow("Manage services");
            host.waitFor(() -> !MetfoneMusicApplication.isLoggedIn());
            host.idle();
            assertEquals(main.getString(R.string.section_timeout), ShadowToast.getTextOfLatestToast());
            assertTrue(visible(R.id.bt_login));
            assertFalse(AppHost.drawerRows(main).contains("Log out"));
        }
    }

    @Test
    public void manageServicesPausesActivatesAndUnsubscribes() {
        start(DARA);
        drawerRow("Manage services");
        ManageServicesFragment services = shown(ManageServicesFragment.class);
        Button toggle = (Button) services.getView().findViewById(R.id.btnPauseService);
        // the layout's own text is the pause one: the status has come once the button has its listener
        host.waitFor(() -> toggle.hasOnClickListeners() && toggle.getText().toString().equals(main.getString(R.string.pause_service)));
        // A registered, active subscriber can unsubscribe.
        assertTrue(services.getView().findViewById(R.id.btnUnsubscribe).isEnabled());

        // The captcha is read anew from the image before each action and typed in.
        type(services, R.id.edit_catpcha_service, captcha(services, R.id.iv_catpcha_service));
        assertEquals("Your ringback service has been paused", tapForToast(services, R.id.btnPauseService));
        // The server's own flags confirm each change, not just the toast.
        assertFalse(service(DARA).get("actived").getAsBoolean());
        assertEquals(main.getString(R.string.bt_active_service), toggle.getText().toString());

        type(services, R.id.edit_catpcha_service, captcha(services, R.id.iv_catpcha_service));
        assertEquals("Your ringback service is now active", tapForToast(services, R.id.btnPauseService));
        assertTrue(service(DARA).get("actived").getAsBoolean());

        type(services, R.id.edit_catpcha_service, captcha(services, R.id.iv_catpcha_service));
        assertEquals("You have unsubscribed from the ringback service", tapForToast(services, R.id.btnUnsubscribe));
        assertFalse(service(DARA).get("registered").getAsBoolean());
        // Unsubscribing also logs the app out and brings back the login button.
        assertFalse(MetfoneMusicApplication.isLoggedIn());
        assertTrue(visible(R.id.bt_login));
    }

    @Test
    public void serviceStatusOfUnregisteredSubscriberOffersActivation() {
        // A detected number whose service is not registered.
        start("0601000003");
        drawerRow("Manage services");
        ManageServicesFragment services = shown(ManageServicesFragment.class);
        Button toggle = (Button) services.getView().findViewById(R.id.btnPauseService);
        host.waitFor(() -> toggle.hasOnClickListeners());
        assertEquals(main.getString(R.string.bt_active_service), toggle.getText().toString());
        // Unsubscribe stays disabled without a registration.
        assertFalse(services.getView().findViewById(R.id.btnUnsubscribe).isEnabled());
        // empty captcha: refused on the screen
        assertEquals(main.getString(R.string.captcha_empty), tapForToast(services, R.id.btnPauseService));
        // wrong captcha: the server's message
        type(services, R.id.edit_catpcha_service, "XXXX");
        assertEquals("Invalid data: The captcha code is incorrect", tapForToast(services, R.id.btnPauseService));
        // The rejected request leaves the service inactive on the server.
        assertFalse(service("0601000003").get("actived").getAsBoolean());
    }

    @Test
    public void loginErrorsShowTheirMessageAtTheirField() {
        start(null);
        LoginFragment login = openLogin();
        // Kept to compare against after the refused taps and after the refresh.
        String code = captcha(login, R.id.iv_catpcha_login);

        // empty fields: refused before any request (the captcha stays the same)
        assertEquals(main.getString(R.string.user_phone_empty), tapForToast(login, R.id.btnLoin));
        // Each refusal moves focus to the field at fault.
        assertEquals(R.id.user_name, focused(login));
        type(login, R.id.user_name, DARA);
        assertEquals(main.getString(R.string.password_empty), tapForToast(login, R.id.btnLoin));
        assertEquals(R.id.password, focused(login));
        type(login, R.id.password, "000000");
        assertEquals(main.getString(R.string.captcha_empty), tapForToast(login, R.id.btnLoin));
        assertEquals(R.id.catpcha_login, focused(login));
        assertEquals(code, captcha(login, R.id.iv_catpcha_login));
        // the refresh button draws a new captcha and clears the typed one
        login.getView().findViewById(R.id.iv_refresh_catpcha).performClick();
        assertNotEquals(code, captcha(login, R.id.iv_catpcha_login));
        assertEquals("", ((EditText) login.getView().findViewById(R.id.catpcha_login)).getText().toString());

        // A real PIN for the subscriber, so each case below fails for one reason only.
        String pin = getPin(login, DARA);
        login = shown(LoginFragment.class);
        Object[][] cases = {
            // phone, PIN, right captcha?, message, field
            {"0979999999", pin, true, "Login failed: Subscriber does not exist", R.id.user_name},
            {DARA, "000000".equals(pin) ? "111111" : "000000", true, "Login failed: Wrong PIN", R.id.password},
            {DARA, pin, false, "Invalid data: The captcha code is incorrect", R.id.catpcha_login},
            {"12", pin, true, "Invalid data: The phone number is not valid", R.id.user_name},
        };
        for (Object[] c : cases) {
            // The captcha before the attempt, typed as the right one or replaced by "XXXX".
            String before = captcha(login, R.id.iv_catpcha_login);
            type(login, R.id.user_name, (String) c[0]);
            type(login, R.id.password, (String) c[1]);
            type(login, R.id.catpcha_login, (Boolean) c[2] ? before : "XXXX");
            assertEquals(c[3], tapForToast(login, R.id.btnLoin));
            // The case's message labels the assertion, so a failure names the case.
            assertEquals(c[3].toString(), c[4], focused(login));
            // Every failed attempt must draw a new captcha.
            assertNotEquals(before, captcha(login, R.id.iv_catpcha_login));
            assertFalse(MetfoneMusicApplication.isLoggedIn());
        }
    }

    @Test
    public void getPinErrorsShowTheServerMessage() {
        start(null);
        openLogin().getView().findViewById(R.id.btn_getPin).performClick();
        GetPinFragment pin = shown(GetPinFragment.class);
        // An empty phone is refused before any request.
        assertEquals(main.getString(R.string.user_phone_empty), tapForToast(pin, R.id.btn_getPin));
        type(pin, R.id.user_name, "0979999999");
        type(pin, R.id.catpcha_login, captcha(pin, R.id.iv_catpcha_login));
        // An unknown subscriber with the right captcha gets the server's message shown as is.
        assertEquals("0979999999 is not a Metfone Music subscriber", tapForToast(pin, R.id.btn_getPin));
        type(pin, R.id.user_name, DARA);
        type(pin, R.id.catpcha_login, "XXXX");
        assertEquals("The captcha code is incorrect", tapForToast(pin, R.id.btn_getPin));
        // No SMS went to the known subscriber, since its request had the wrong captcha.
        assertNull(host.server.lastSms(DARA));
    }
}
