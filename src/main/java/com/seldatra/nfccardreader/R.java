package com.seldatra.nfccardreader;

public final class R {
    private R() {
    }

    public final static class drawable {
        public final static int ic_launcher_background = 2131230857;
        public final static int ic_launcher_foreground = 2131230858;

        private drawable() {
        }
    }

    public final static class mipmap {
        public final static int ic_launcher = 2131623936;
        public final static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public final static class string {
        public final static int app_name = 2131820582;

        private string() {
        }
    }
}
