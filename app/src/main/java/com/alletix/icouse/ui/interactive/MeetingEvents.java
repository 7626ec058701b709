package com.alletix.icouse.ui.interactive;

import cn.tee3.avd.VideoDevice;

import java.util.Comparator;

/**
 * The room members' roles, carried as flags in a device's level.
 */
public class MeetingEvents {

    public static class RoleLevelPrivilege {
        /** 128 main-classroom teacher, 64 presenter, 16 auditing teacher, 4 assistant. */
        static final int[] ORDER = {128, 64, 16, 4};

        /** True when the level carries the flag; no level carries flag 0. */
        public static boolean hasFlag(int level, int flag) {
            return (level & flag) != 0;
        }

        /** 0 for the highest role the level carries, ORDER.length for none. */
        static int rank(int level) {
            for (int i = 0; i < ORDER.length; i++) {
                if (hasFlag(level, ORDER[i])) return i;
            }
            return ORDER.length;
        }
    }

    /** Highest privilege first: 128, 64, 16, 4, then the rest. */
    public static class DeviceComparator implements Comparator<VideoDevice> {
        @Override
        public int compare(VideoDevice a, VideoDevice b) {
            return RoleLevelPrivilege.rank(a.getLevel()) - RoleLevelPrivilege.rank(b.getLevel());
        }
    }
}
