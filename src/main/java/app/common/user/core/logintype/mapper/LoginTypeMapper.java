package app.common.user.core.logintype.mapper;

/**
 * The login type tracked for a third-party login: the platform it went through ("weixin",
 * "jiguang", "shanyan", ...).
 */
public final class LoginTypeMapper {
    private final String loginType;

    private LoginTypeMapper(String loginType) {
        this.loginType = loginType;
    }

    public static LoginTypeMapper fromPlatform(String platform) {
        return new LoginTypeMapper(platform == null ? "" : platform);
    }

    public String getLoginType() {
        return loginType;
    }
}
