package com.velretra.shanyan;

public final class R {

    private R() {
    }

    public static final class style {
        public static final int main = 2131886828;

        private style() {
        }
    }

    public static final class string {
        public static final int first = 2131820764;
        public static final int second = 2131820823;
        public static final int third = 2131820972;
        public static final int fourth = 2131820977;

        private string() {
        }
    }
}
