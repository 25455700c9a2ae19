// Stand-in for AdMob's ad request (an ad service): it carries the targeting that the app sets and
// prints it, so that a load shows what it asked for.
package com.google.android.gms.ads;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AdRequest {
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private final Builder builder;

    private AdRequest(Builder builder) {
        this.builder = builder;
    }

    @Override
    public String toString() {
        String birthday = builder.birthday == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(builder.birthday);
        return "gender=" + builder.gender + " birthday=" + birthday + " childDirected=" + builder.childDirected;
    }

    public static final class Builder {
        private Integer gender;
        private Date birthday;
        private Boolean childDirected;

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        /**
         * The argument is ignored here, unlike AdMob, where it adds a device ID that receives test
         * ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
