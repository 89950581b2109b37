package br.com.talrezo.interfaceautomacao;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165266;
        public static final int activity_vertical_margin = 2131165267;

        private dimen() {
        }
    }

    public static final class layout {
        public static final int activity_sender = 2131558447;

        private layout() {
        }
    }

    public static final class string {
        public static final int lib_name = 2131886309;
        public static final int lib_version = 2131886310;
        public static final int senderactivity = 2131886710;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131951624;
        public static final int AppTheme = 2131951625;

        private style() {
        }
    }
}
