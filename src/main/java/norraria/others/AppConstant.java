package norraria.others;

public class AppConstant {

    /**
     * Facebook permission names, as the login and the Graph spell them.
     */
    public enum PERMISSIONS {
        USER_FRIEND("user_friends"),
        PUBLISH_ACTION("publish_actions");

        private final String permission;

        PERMISSIONS(String permission) {
            this.permission = permission;
        }

        public String getPermission() {
            return permission;
        }
    }
}
