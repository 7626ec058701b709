/*
 * Tests the interactive classroom, both a pure interactive room and a live lesson joined by
 * raising a hand, by feeding teacher messages through the page and checking the room service and
 * the screen. Each test signs in, waits until the interactive access token is stored, then opens
 * the lesson, and polls the shared STRoomService and MeetingManager singletons for the joined room
 * and the local user's audio and video state. Orders the app sends back to the page are collected
 * from native_play_send messages, so a test can check, for example, that a hand-up was sent as
 * applySpeak=1. A unit test at the end checks how video devices are ordered by privilege bits and
 * how flags are matched.
 */
package com.alletix.icouse;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import com.alletix.icouse.ui.fragment.L3PlayFragment;
import com.alletix.icouse.ui.interactive.MeetingEvents;
import com.alletix.icouse.ui.interactive.MeetingManager;
import com.alletix.icouse.ui.interactive.STRoomService;

import cn.tee3.avd.MAudio;
import cn.tee3.avd.Room;
import cn.tee3.avd.User;
import cn.tee3.avd.VideoDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The interactive class, pure (liveType 4) and from a live lesson by hands-up (liveType 3). */
public class InteractiveJobsTest extends AppTest {

    private void teacher(String messType, String userId, int status) throws Exception {
        // Sends a teacher command as the page would deliver it, with the target user and a numeric
        // status.
        page(main, "interact_message_get", map("messType", messType, "data", map("userId", userId, "status", status)));
    }

    /** The orders the fragment sent to the page: messType and status. */
    private List<String> orders() throws Exception {
        List<String> orders = new ArrayList<>();
        // Only messages whose type is messType are kept, each as "name=status", so a hand-up reads
        // "applySpeak=1".
        for (Map<String, Object> message : sent("native_play_send")) {
            if ("messType".equals(message.get("type"))) {
                Map<String, Object> data = (Map<String, Object>) message.get("data");
                orders.add(data.get("messType") + "=" + data.get("status"));
            }
        }
        return orders;
    }

    private User me() {
        return STRoomService.getInstance().getMe();
    }

    private void joinAs(String userId, String lessonId) throws Exception {
        openAsMember(userId);
        // Opening the lesson waits until the user config holds the interactive access token, so
        // the play message arrives after that setup.
        waitUntil("the interactive config", () -> app().getSharedPreferences(IcString.USER_CONFIG, Context.MODE_PRIVATE)
                .contains(IcString.MS_ACCESSTOKEN));
        page(main, "play", play(lessonId, 0));
    }

    @Test
    public void aPureInteractiveClassJoinsTheRoomAndDrivesMicrophoneAndCamera() throws Exception {
        joinAs("u8", "room1");
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        waitUntil("the room joined", () -> MeetingManager.getInstance().hasJoin && me() != null);
        // Lesson room1 maps to room id r-room1, and the local user carries the signed-in user's id
        // and name.
        assertEquals(Room.obtain("r-room1"), STRoomService.getRoom());
        assertEquals("u8", me().getUserId());
        assertEquals("小明", me().getUserName());
        assertTrue(orders().contains("interactOnline=1"));
        Thread.sleep(200);
        idle();  // the render windows settle (hidden 100 ms after they are made)

        main.findViewById(R.id.handsUpBtn).performClick();
        assertTrue(orders().contains("applySpeak=1"));
        // Once the teacher allows speaking, the interactive panel becomes visible.
        teacher("allowSpeak", "u8", 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.interactive_layout).getVisibility());

        main.findViewById(R.id.videoBtn).performClick();
        L3PlayFragment player = (L3PlayFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // The camera starts on the front device, so the local renderer's id is the user id plus
        // _front.
        waitUntil("the local view", () -> me().getStatus().isVideoOn()
                && "u8_front".equals(player.getLocalFrg().getRenderer().getDeviceId()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_localShow).getVisibility());
        assertTrue(orders().contains("applyWebcam=1"));
        main.findViewById(R.id.switchCamera).performClick();
        waitUntil("the back camera", () -> "u8_back".equals(player.getLocalFrg().getRenderer().getDeviceId()));

        main.findViewById(R.id.micCtlBtn).performClick();
        // The microphone button mutes the room audio and reports applyMic=0; a second click
        // unmutes.
        assertTrue(orders().contains("applyMic=0"));
        assertTrue(MAudio.getAudio(STRoomService.getRoom()).isMuted());
        main.findViewById(R.id.micCtlBtn).performClick();
        assertFalse(MAudio.getAudio(STRoomService.getRoom()).isMuted());

        main.findViewById(R.id.videoBtn).performClick();
        waitUntil("the camera closed", () -> !me().getStatus().isVideoOn());

        // Back leaves the room, clearing hasJoin and the room held by the service.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, null);
        idle();
        assertFalse(MeetingManager.getInstance().hasJoin);
        assertNull(STRoomService.getRoom());
    }

    /** A live lesson in full screen, with the student's hand raised. */
    private void raiseHandInALiveLesson(String userId) throws Exception {
        joinAs(userId, "live1");
        // The hand-up button is used only after the live stream plays, in full screen and
        // landscape.
        waitUntil("the live stream", () -> player().isPlaying());
        main.findViewById(R.id.quanping_live).performClick();
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        main.findViewById(R.id.handsUpBtn).performClick();
        waitUntil("the hands-up order", () -> orders().contains("applySpeak=1"));
    }

    @Test
    public void handsUpFromALiveLessonFollowsTheTeachersCommands() throws Exception {
        raiseHandInALiveLesson("u9");
        teacher("allowSpeak", "u9", 1);
        waitUntil("the room joined", () -> MeetingManager.getInstance().hasJoin && me() != null && me().getStatus().isAudioOn());
        // Joining the room stops the live stream while the student speaks.
        assertFalse("the live stream gives way", player().isPlaying());

        teacher("allowMic", "u9", 0);
        assertTrue(MAudio.getAudio(STRoomService.getRoom()).isMuted());
        main.findViewById(R.id.micCtlBtn).performClick();
        // While the teacher has barred the microphone, the button only shows a refusal toast.
        assertEquals("当前不允许打开麦克风", ShadowToast.getTextOfLatestToast());
        teacher("allowMic", "u9", 1);
        assertFalse(MAudio.getAudio(STRoomService.getRoom()).isMuted());

        teacher("allowWebcam", "u9", 1);
        main.findViewById(R.id.videoBtn).performClick();
        waitUntil("the camera", () -> me().getStatus().isVideoOn());
        teacher("allowWebcam", "u9", 0);
        // Barring the webcam closes a camera already on, and later clicks show a refusal toast.
        waitUntil("the camera closed", () -> !me().getStatus().isVideoOn());
        main.findViewById(R.id.videoBtn).performClick();
        assertEquals("当前不允许打开摄像头", ShadowToast.getTextOfLatestToast());

        teacher("kickInteract", "u9", 1);
        assertFalse(MeetingManager.getInstance().hasJoin);
        assertNull(STRoomService.getRoom());
        // Being removed from the interaction leaves the room and returns to the live stream.
        waitUntil("back to the live stream", () -> player().isPlaying());
    }

    @Test
    public void aHandRaisedAgainAfterTakingItBackMaySpeak() throws Exception {
        raiseHandInALiveLesson("u33");
        View hand = main.findViewById(R.id.handsUpBtn);
        hand.performClick();
        // The first click takes the hand back, the second raises it again, so applySpeak=1 is
        // counted twice.
        hand.performClick();
        waitUntil("the hand raised again", () -> Collections.frequency(orders(), "applySpeak=1") == 2);
        teacher("allowSpeak", "u33", 1);
        waitUntil("the room joined", () -> MeetingManager.getInstance().hasJoin && me() != null && me().getStatus().isAudioOn());

        main.findViewById(R.id.micCtlBtn).performClick();
        // The toast text is passed as the assertion message, so a failure shows what the app said
        // instead.
        assertTrue(ShadowToast.getTextOfLatestToast(), orders().contains("applyMic=0"));
    }

    @Test
    public void theTeacherAllowingTheRaisedHandOpensTheMicrophone() throws Exception {
        joinAs("u10", "room1");
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        waitUntil("the room joined", () -> MeetingManager.getInstance().hasJoin && me() != null);
        STRoomService.getInstance().closeMicrophone();
        waitUntil("closed", () -> !me().getStatus().isAudioOn());
        // An audio-apply app data entry for this user with status 2 is enough to reopen the closed
        // microphone.
        STRoomService.getInstance().updateAppData("audio-apply-u10", "{\"user_id\":\"u10\",\"status\":2}");
        waitUntil("the microphone opened by the notice", () -> me().getStatus().isAudioOn());
    }

    @Test
    public void devicesSortByPrivilegeAndFlagZeroMatchesNoLevel() {
        VideoDevice assistant = new VideoDevice("a", "ua", 4), student = new VideoDevice("s", "us", 1),
                teacher = new VideoDevice("t", "ut", 128 | 1), presenter = new VideoDevice("p", "up", 64),
                auditor = new VideoDevice("q", "uq", 16);
        List<VideoDevice> devices = new ArrayList<>(Arrays.asList(student, assistant, auditor, teacher, presenter));
        Collections.sort(devices, new MeetingEvents.DeviceComparator());
        // The expected order follows the privilege values from highest to lowest: 129, 64, 16, 4,
        // 1.
        assertEquals(Arrays.asList(teacher, presenter, auditor, assistant, student), devices);
        assertTrue(MeetingEvents.RoleLevelPrivilege.hasFlag(128 | 16, 16));
        assertFalse(MeetingEvents.RoleLevelPrivilege.hasFlag(64, 128));
        // A zero flag is reported absent even against a value with all eight bits set.
        assertFalse(MeetingEvents.RoleLevelPrivilege.hasFlag(255, 0));
    }
}
