package com.calnoren.opencv;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int lib_dialog_in = 2130772012;
        public static final int lib_dialog_out = 2130772013;

        private anim() {
        }
    }

    public static final class attr {
        public static final int camera_id = 2130968695;
        public static final int show_fps = 2130969221;

        private attr() {
        }
    }

    public static final class id {
        public static final int any = 2131296375;
        public static final int back = 2131296388;
        public static final int choice_container_content = 2131296481;
        public static final int choice_container_line = 2131296482;
        public static final int front = 2131296757;
        public static final int ll_content = 2131297065;
        public static final int pic_list = 2131297375;
        public static final int tv_cancel = 2131297892;
        public static final int tv_ok = 2131298079;

        private id() {
        }
    }

    public static final class layout {
        public static final int lib_activity_check_image_layout = 2131493223;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820632;

        private string() {
        }
    }

    public static final class style {
        public static final int lib_dialog_anim = 2131886797;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CameraBridgeViewBase = {2130968695, 2130969221};
        public static final int CameraBridgeViewBase_camera_id = 0;
        public static final int CameraBridgeViewBase_show_fps = 1;

        private styleable() {
        }
    }
}
