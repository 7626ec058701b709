// Stand-in for the school's server (see SchoolServer): its data, one school with a course of a few
// lessons and gifts. Tests may change it to set up a case.
package schoolserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Catalogue {
    public String schoolName = "阳光学校";
    public int schoolId = 7;
    public String colorTheme = "#1E88E5";
    /** 0 shows the welcome logo until the timer; anything else leaves the welcome screen at once. */
    public int welcomeCode = 0;
    public int versionCode = 1;
    public String versionName = "1.0";
    public String versionDesc = "修复已知问题";
    /** Views of a lesson that each user may use. */
    public int quota = 3;
    public String payAppId = "wx0000000000000000";
    public String partnerId = "1900000109";
    public String merchantKey = "stand-in-merchant-key";

    public String courseId = "c1";
    public String courseTitle = "初二数学";
    public final List<Lesson> lessons = new ArrayList<>(Arrays.asList(
            new Lesson("l1", "第一课 有理数", 3, false),
            new Lesson("l2", "第二课 整式", 3, false),
            new Lesson("l3", "第三课 方程", 2, false),
            new Lesson("live1", "直播课 答疑", 2, true),
            new Lesson("room1", "互动课 讨论", 0, true)));
    public final List<Gift> gifts = new ArrayList<>(Arrays.asList(
            new Gift("g1", "鲜花", "0", "p0"),
            new Gift("g2", "掌声", "0", "p0"),
            new Gift("g3", "奖杯", "1.00", "p1"),
            new Gift("g4", "火箭", "9.90", "p2")));

    public Lesson lesson(String courseId, String lessonId) {
        if (this.courseId.equals(courseId)) {
            for (Lesson lesson : lessons) {
                if (lesson.id.equals(lessonId)) return lesson;
            }
        }
        return null;
    }

    public static class Lesson {
        public final String id;
        public String title;
        public String vid;
        /** How many of df1..df3 it has. */
        public int definitions;
        public int segments = 4;
        /** How long each segment takes to serve, in ms, as a slow link would. */
        public int segmentDelay;
        /** A segment the server has lost and answers 404 for, or -1. */
        public int missingSegment = -1;
        public boolean live;
        /** Live state: "run", "stop", "unready" or "over". */
        public String liveState = "run";
        public String liveType;
        public String roomType;
        public String interactMode = "1";

        Lesson(String id, String title, int definitions, boolean live) {
            this.id = id;
            this.title = title;
            this.vid = "v-" + id;
            this.definitions = definitions;
            this.live = live;
            this.liveType = live ? (definitions == 0 ? "4" : "3") : "";
            this.roomType = live ? (definitions == 0 ? "4" : "5") : "";
        }
    }

    public static class Gift {
        public final String id;
        public final String title;
        public final String price;
        public final String priceId;

        public Gift(String id, String title, String price, String priceId) {
            this.id = id;
            this.title = title;
            this.price = price;
            this.priceId = priceId;
        }
    }
}
