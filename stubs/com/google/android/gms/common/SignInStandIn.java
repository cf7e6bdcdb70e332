/*
 * Stand-in for the Google sign-in service (not rebuilt here): signing in always hands back the one
 * local account of this device.
 */
package com.google.android.gms.common;

public class SignInStandIn {
    public static class Account {
        private final String email;
        private final String displayName;
        private final String photoUrl;

        Account(String email, String displayName, String photoUrl) {
            this.email = email;
            this.displayName = displayName;
            this.photoUrl = photoUrl;
        }

        public String getEmail() {
            return email;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }
    }

    /** photoHost: the address the app's own settings give for pictures on this machine. */
    public static Account signIn(String photoHost) {
        return new Account("izleyici@localhost", "Yerel İzleyici", photoHost + "/resim/profil.png");
    }
}
