/*
 * Drives the call-group screens as a logged-in subscriber. setUp launches the app, waits for Home,
 * then logs in with a PIN that the server records as an SMS. The tests open the group list from
 * the drawer's account menu, then add and delete groups and members, set time rules through date,
 * time and weekday pickers, and tick ringback tones, checking that the server keeps each change
 * when a screen is opened again. Everything read from the screen goes through the first shown
 * RecyclerView of a fragment, scrolling each position into view because off-screen rows are not
 * bound.
 */
package vn.com.mimenix.music.metfonemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import vn.com.mimenix.music.metfonemusic.account.GetPinFragment;
import vn.com.mimenix.music.metfonemusic.account.LoginFragment;
import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.group.time.GroupListFragment;
import vn.com.mimenix.music.metfonemusic.group.time.GroupMembersFragment;
import vn.com.mimenix.music.metfonemusic.group.time.GroupTimeFragment;
import vn.com.mimenix.music.metfonemusic.group.time.RingbackSelectFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.widget.AddGroupDialog;
import vn.com.mimenix.music.metfonemusic.widget.AddMemberDialog;
import vn.com.mimenix.music.metfonemusic.widget.GroupOptionsDialog;
import vn.com.mimenix.music.metfonemusic.widget.MemberOptionsDialog;
import vn.com.mimenix.music.vtmetfone.R;

/** Call groups of subscriber 0971000001 (stand-in data: "Everyone", default, and "Family", Mom and Sophea). */
@RunWith(RobolectricTestRunner.class)
public class CallGroupTest {
    /**
     * Used as the user name for both the PIN request and the login, and as the key for reading the
     * PIN back with server.lastSms.
     */
    private static final String PHONE = "0971000001";
    /**
     * Titles of the time screen's rows, in the order that list shows them.
     */
    private static final String ALWAYS = "All the time", DAILY = "Every day, between two hours",
            WEEKLY = "Every week, between two days", DATES = "From one date to another", YEARLY = "Every year, between two dates";
    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() {
        host = new AppHost();
        main = host.launch();
        host.waitFor(() -> AppHost.homeLoaded(main));
        // Login starts from the drawer header, so it runs only after Home has loaded.
        login();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void groupListShowsTheSubscribersGroups() {
        // groupList builds the expected texts: the header, then each group's name and its four
        // icon labels.
        assertEquals(groupList("Everyone", "Family"), screen(openGroups()));
    }

    @Test
    public void addGroupDialogCreatesAGroup() {
        GroupListFragment groups = openGroups();
        addGroup(groups, "Work");
        assertEquals(groupList("Everyone", "Family", "Work"), screen(groups));
    }

    @Test
    public void groupDeleteIconDeletesTheLastRowAndTheGroup() {
        GroupListFragment groups = openGroups();
        row(groups, "Family").findViewById(R.id.group_delete).performClick();
        confirm(GroupOptionsDialog.class);
        host.waitFor(() -> !screen(groups).contains("Family"));
        // loaded again from the server
        openRingbacks("Everyone");
        // Going back to the list makes it load again; it is awaited before asserting that only the
        // default group is left.
        back();
        host.waitFor(() -> screen(groups).contains("Everyone"));
        assertEquals(groupList("Everyone"), screen(groups));
    }

    @Test
    public void defaultGroupRowStaysWithoutMembersAndDeleteWhenItsRowIsReused() {
        // more groups than the screen holds: scrolled, the rows of the others are reused for the default group's
        GroupListFragment groups = openGroups();
        for (String name : new String[]{"A", "B", "C", "D", "E"}) {
            addGroup(groups, name);
        }
        // Scrolling to the last added group lets the first rows be recycled before Everyone is
        // scrolled back into view and clicked.
        row(groups, "E");
        row(groups, "Everyone").findViewById(R.id.group_delete).performClick();
        row(groups, "Everyone").findViewById(R.id.group_members).performClick();
        host.idle();
        // Dialogs are added with their class name as tag, so a null lookup means the delete icon
        // opened nothing.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(GroupOptionsDialog.class.getName()));
        assertNull(shown(GroupMembersFragment.class));
    }

    @Test
    public void groupListLoadErrorLeavesTheScreenUp() {
        host.server.stop();
        // The list is not expected to contain Family, because its load fails.
        GroupListFragment groups = openGroups(false);
        host.waitFor(() -> screen(groups).contains(main.getString(R.string.have_error_when_connect_server)));
    }

    @Test
    public void membersScreenListsTheGroupsMembers() {
        // Each member row shows the name, the number and the label of its delete icon.
        assertEquals(Arrays.asList("Group members", "Mom", "0971234501", "Delete", "Sophea", "0881000002", "Delete"), screen(openMembers()));
    }

    @Test
    public void addMemberDialogAddsAMember() {
        GroupMembersFragment members = openMembers();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        View form = dialogView(AddMemberDialog.class);
        ((EditText) form.findViewById(R.id.edit_member_name)).setText("Dad");
        ((EditText) form.findViewById(R.id.edit_member_phone)).setText("0971234502");
        form.findViewById(R.id.btn_member_add).performClick();
        host.waitFor(() -> screen(members).contains("Dad"));
        // The new member appears after the existing ones.
        assertEquals(Arrays.asList("Group members", "Mom", "0971234501", "Delete", "Sophea", "0881000002", "Delete", "Dad", "0971234502", "Delete"), screen(members));
    }

    @Test
    public void memberDeleteIconRemovesTheMemberAndTheLastLeavesTheNoMemberText() {
        GroupMembersFragment members = openMembers();
        // Each deletion is awaited before the next row search, so that search sees the updated
        // list.
        for (String name : new String[]{"Mom", "Sophea"}) {
            row(members, name).findViewById(R.id.member_delete).performClick();
            confirm(MemberOptionsDialog.class);
            host.waitFor(() -> !screen(members).contains(name));
        }
        assertEquals(Arrays.asList("Group members", main.getString(R.string.no_member)), screen(members));
    }

    @Test
    public void timeScreenSavesADateRangeAndShowsItWhenOpenedAgain() {
        GroupTimeFragment time = openTime("Family");
        // Only the selected daily row shows a time, as its second text.
        assertEquals(Arrays.asList(ALWAYS, DAILY, "08:00 - 18:00", WEEKLY, DATES, YEARLY), screen(time));
        assertEquals(DAILY, selected(time));
        // The dates row opens a start picker and then an end picker; months are zero-based, so
        // (2024, 0, 2) and (2024, 1, 3) are saved as 2024-01-02 to 2024-02-03.
        row(time, DATES).performClick();
        pickDate(2024, 0, 2);
        pickDate(2024, 1, 3);
        confirmAndWait("has been saved");
        back();
        GroupTimeFragment again = openTime("Family");
        assertEquals(DATES, selected(again));
        assertTrue(screen(again).contains("from 2024-01-02 to 2024-02-03"));
    }

    @Test
    public void timeTypesSendTheirTimesAndNeedThem() {
        GroupTimeFragment time = openTime("Family");
        // Cancelling the weekday list leaves no days set, so confirming is refused with the
        // no_setting_time toast.
        row(time, WEEKLY).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
        host.idle();
        shadowOf(main).clickMenuItem(R.id.action_confirm);
        assertEquals(main.getString(R.string.no_setting_time), ShadowToast.getTextOfLatestToast());

        pickWeekDay(0);
        pickWeekDay(4);
        // Day indices 0 and 4 come back as "1 - 5", one-based.
        assertEquals("1 - 5", savedAndOpenedAgain(WEEKLY));
        row(shown(GroupTimeFragment.class), YEARLY).performClick();
        // Month 11 is December, so the yearly range reads 12-24 - 01-02 even though it crosses the
        // year.
        pickDate(2024, 11, 24);
        pickDate(2025, 0, 2);
        assertEquals("12-24 - 01-02", savedAndOpenedAgain(YEARLY));
        row(shown(GroupTimeFragment.class), DAILY).performClick();
        // The daily row opens two time pickers in turn; the idle after each click lets the next
        // picker become the latest dialog.
        TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
        start.updateTime(7, 5);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        end.updateTime(21, 30);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals("07:05 - 21:30", savedAndOpenedAgain(DAILY));
        row(shown(GroupTimeFragment.class), ALWAYS).performClick();
        // The always row has only its title, so no time text comes back.
        assertEquals(null, savedAndOpenedAgain(ALWAYS));
    }

    @Test
    public void timeScreenSurvivesTheActivitySavingItsState() {
        openTime("Family");
        Bundle state = new Bundle();
        // what the system does when the app goes to the background
        ReflectionHelpers.callInstanceMethod(main, "performSaveInstanceState", ClassParameter.from(Bundle.class, state));
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Writing to a parcel throws if the state holds something that cannot be parcelled; a
        // non-zero size shows something was written.
        assertTrue(parcel.dataSize() > 0);
        parcel.recycle();
    }

    @Test
    public void ringbackSelectionTicksTheGroupsTonesAndSavesTheTicked() {
        RingbackSelectFragment select = openRingbacks("Family");
        assertEquals(Arrays.asList("Your ringback tones", "Angkor Nights (chorus)", "City Lights"), screen(select));
        // Only City Lights starts out ticked for Family.
        assertEquals(Arrays.asList("City Lights"), ticked(select));
        ((CompoundButton) row(select, "Angkor Nights (chorus)").findViewById(R.id.cb_ringback)).performClick();
        confirmAndWait("have been saved");
        back();
        // Both ticks come back from the server after reopening, in list order.
        assertEquals(Arrays.asList("Angkor Nights (chorus)", "City Lights"), ticked(openRingbacks("Family")));
    }

    @Test
    public void ringbackSelectionWithNoneTickedIsRefused() {
        RingbackSelectFragment select = openRingbacks("Family");
        ((CompoundButton) row(select, "City Lights").findViewById(R.id.cb_ringback)).performClick();
        shadowOf(main).clickMenuItem(R.id.action_confirm);
        host.idle();
        // Unticking the only ticked tone leaves none, so the confirm is refused and the server
        // keeps City Lights.
        assertEquals(main.getString(R.string.no_ringback_selected), ShadowToast.getTextOfLatestToast());
        back();
        assertEquals(Arrays.asList("City Lights"), ticked(openRingbacks("Family")));
    }

    // ---- the user's steps ----

    private void login() {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.listmenu);
        // the header is bound again when the drawer's menu is set up: tap the one shown
        host.waitFor(() -> {
            // Position 0 of the drawer is its header. The tap is repeated on each poll while no
            // LoginFragment is shown, and each poll idles the looper.
            if (shown(LoginFragment.class) == null && drawer.findViewHolderForAdapterPosition(0) != null) {
                drawer.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_login).performClick();
            }
            host.idle();
            return shown(LoginFragment.class) != null;
        });
        // The login screen's PIN button opens GetPinFragment, where the number and captcha are
        // entered.
        shown(LoginFragment.class).getView().findViewById(R.id.btn_getPin).performClick();
        host.waitFor(() -> shown(GetPinFragment.class) != null);
        View pin = shown(GetPinFragment.class).getView();
        ((EditText) pin.findViewById(R.id.user_name)).setText(PHONE);
        ((EditText) pin.findViewById(R.id.catpcha_login)).setText(captcha());
        pin.findViewById(R.id.btn_getPin).performClick();
        // Sending the PIN request makes the server record an SMS for the number and closes the PIN
        // screen; both must happen before the login form is filled.
        host.waitFor(() -> host.server.lastSms(PHONE) != null && shown(GetPinFragment.class) == null);
        View form = shown(LoginFragment.class).getView();
        ((EditText) form.findViewById(R.id.user_name)).setText(PHONE);
        ((EditText) form.findViewById(R.id.password)).setText(host.server.lastSms(PHONE));
        ((EditText) form.findViewById(R.id.catpcha_login)).setText(captcha());
        // The PIN read from the SMS serves as the password.
        form.findViewById(R.id.btnLoin).performClick();
        host.waitFor(() -> MetfoneMusicApplication.isLoggedIn() && shown(LoginFragment.class) == null);
    }

    /** The code of the captcha the screen shows, once the images have stopped loading. */
    private String captcha() {
        // One-element arrays let the lambda keep state between polls.
        String[] last = {null};
        long[] since = {0};
        // The code counts as settled once it is unchanged for more than 500 ms; each change
        // restarts the count. For example, codes A at 0 ms and B at 200 ms, then B still at 750
        // ms, returns B.
        host.waitFor(() -> {
            String now = host.server.captchaCode();
            if (now == null || !now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
                return false;
            }
            return System.currentTimeMillis() - since[0] > 500;
        });
        return last[0];
    }

    /** The drawer's account menu, its call group row. */
    private GroupListFragment openGroups(boolean loaded) {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.listmenu);
        // iv_change_menu switches the drawer to the account menu, whose call-group row is then
        // found by its label and clicked.
        drawer.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_change_menu).performClick();
        host.idle();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (AppHost.texts(drawer.getChildAt(i)).contains(main.getString(R.string.main_menu_call_group))) {
                drawer.getChildAt(i).performClick();
            }
        }
        // With loaded false, only the screen itself is awaited, because a failed load never shows
        // Family.
        host.waitFor(() -> shown(GroupListFragment.class) != null && (!loaded || screen(shown(GroupListFragment.class)).contains("Family")));
        return shown(GroupListFragment.class);
    }

    private GroupListFragment openGroups() {
        return openGroups(true);
    }

    private void addGroup(GroupListFragment groups, String name) {
        // The add item of the options menu opens AddGroupDialog.
        shadowOf(main).clickMenuItem(R.id.menu_add);
        View form = dialogView(AddGroupDialog.class);
        ((EditText) form.findViewById(R.id.edit_group_name)).setText(name);
        form.findViewById(R.id.btn_group_create).performClick();
        host.waitFor(() -> screen(groups).contains(name));
    }

    private GroupMembersFragment openMembers() {
        row(openGroups(), "Family").findViewById(R.id.group_members).performClick();
        // More than one text means something beyond the header has arrived: members, or the
        // no-member text.
        host.waitFor(() -> shown(GroupMembersFragment.class) != null && screen(shown(GroupMembersFragment.class)).size() > 1);
        return shown(GroupMembersFragment.class);
    }

    private GroupTimeFragment openTime(String group) {
        // Reuses the group list when it is already shown after a back, instead of opening it again
        // from the drawer.
        GroupListFragment groups = shown(GroupListFragment.class) != null ? shown(GroupListFragment.class) : openGroups();
        host.waitFor(() -> screen(groups).contains(group));
        row(groups, group).findViewById(R.id.group_time).performClick();
        host.waitFor(() -> shown(GroupTimeFragment.class) != null);
        return shown(GroupTimeFragment.class);
    }

    private RingbackSelectFragment openRingbacks(String group) {
        GroupListFragment groups = shown(GroupListFragment.class) != null ? shown(GroupListFragment.class) : openGroups();
        host.waitFor(() -> screen(groups).contains(group));
        row(groups, group).findViewById(R.id.group_ringback).performClick();
        host.waitFor(() -> shown(RingbackSelectFragment.class) != null && screen(shown(RingbackSelectFragment.class)).size() > 1);
        return shown(RingbackSelectFragment.class);
    }

    private void back() {
        // Back pops the opened screen and returns to the group list, which every caller then
        // expects.
        main.onBackPressed();
        host.waitFor(() -> shown(GroupListFragment.class) != null);
    }

    private void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
    }

    private void pickWeekDay(int index) {
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the list item with a null view, using the index as both position and id.
        days.getListView().performItemClick(null, index, index);
        host.idle();
    }

    /** Confirms, and waits for the server's answer. */
    private void confirmAndWait(String answer) {
        // The count is taken before the click, so an older toast with the same words cannot end
        // the wait.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(main).clickMenuItem(R.id.action_confirm);
        host.waitFor(() -> ShadowToast.shownToastCount() > toasts && ShadowToast.getTextOfLatestToast().contains(answer));
    }

    /** Confirms the time, opens the group's time again and gives the time the row of the type shows (null: none). */
    private String savedAndOpenedAgain(String type) {
        confirmAndWait("has been saved");
        back();
        GroupTimeFragment time = openTime("Family");
        assertEquals(type, selected(time));
        List<String> texts = AppHost.texts(row(time, type));
        // The second text of the row is the time shown under the type's title; a row with only its
        // title gives null.
        return texts.size() > 1 ? texts.get(1) : null;
    }

    // ---- reading the screen ----

    private <T extends Fragment> T shown(Class<T> type) {
        return AppHost.fragment(main.getSupportFragmentManager(), type);
    }

    private View dialogView(Class<? extends DialogFragment> type) {
        host.idle();
        // Each dialog is looked up by its class name, the tag it is added with.
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(type.getName())).getView();
    }

    private void confirm(Class<? extends DialogFragment> type) {
        host.idle();
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(type.getName())).getDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** What a screen's list shows, scrolled through row by row. */
    private List<String> screen(Fragment f) {
        List<String> texts = new ArrayList<>();
        // lists returns the outermost list first, which is the screen's own list.
        RecyclerView list = AppHost.lists(f.getView()).get(0);
        // Every adapter position is scrolled into view, so rows off screen are read too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.addAll(AppHost.texts(row(list, i)));
        }
        return texts;
    }

    /** What the group list shows for the groups: each name, then the words under its four icons. */
    private static List<String> groupList(String... names) {
        // The list's header, then for each group its name and the labels under its time, tones,
        // members and delete icons.
        List<String> texts = new ArrayList<>(Collections.singletonList("Your groups"));
        for (String name : names) {
            texts.add(name);
            texts.addAll(Arrays.asList("Time", "Tones", "Members", "Delete"));
        }
        return texts;
    }

    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        host.idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // An unbound position gives an empty View; it shows no texts, so callers find nothing
        // instead of failing on null.
        return holder == null ? new View(main) : holder.itemView;
    }

    private View row(Fragment f, String text) {
        RecyclerView list = AppHost.lists(f.getView()).get(0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (AppHost.texts(row(list, i)).contains(text)) {
                // The row is fetched again, scrolled to and bound, once its texts match.
                return row(list, i);
            }
        }
        // The failure message shows everything the screen lists.
        throw new AssertionError(text + " not in " + screen(f));
    }

    /** The titles of the rows whose check box or radio button is on. */
    private List<String> checked(Fragment f, int buttonId) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = AppHost.lists(f.getView()).get(0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View button = row(list, i).findViewById(buttonId);
            // Rows without the button, such as the header, are skipped.
            if (button != null && ((CompoundButton) button).isChecked()) {
                titles.add(AppHost.texts(row(list, i)).get(0));
            }
        }
        return titles;
    }

    private List<String> ticked(Fragment f) {
        return checked(f, R.id.cb_ringback);
    }

    private String selected(Fragment f) {
        List<String> on = checked(f, R.id.rb_time_selected);
        // Exactly one radio button may be on; the message lists every row that is.
        assertEquals(on.toString(), 1, on.size());
        return on.get(0);
    }
}
