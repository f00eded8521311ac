/*
 * Defines the mod's settings and prompt texts on one shared ModConfigSpec builder, then copies
 * their current values into public static fields on each config event so other code reads plain
 * fields. Java runs static initializers top to bottom, so every define call finishes before
 * BUILDER.build() creates SPEC. Until the first event arrives, the public fields keep Java
 * defaults (false, 0, null), and any code that reads them earlier sees those defaults.
 */
package net.meltenor;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber(modid = nullpass.MOD_ID, bus = EventBusSubscriber.Bus.MOD)
public final class Config {
    /**
     * Each define call adds an entry to this builder in declaration order, so it must stay above
     * every value definition and above SPEC.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.BooleanValue SHORT_COMMANDS = BUILDER
            .comment("Enable /reg and /l command aliases.")
            .define("shortCommands", true);
    /**
     * The upper bound 31,536,000 equals 365 × 86,400, one year in seconds; 0 turns remembered
     * sessions off, as the spec comment says.
     */
    private static final ModConfigSpec.IntValue SESSION_EXPIRE_SECONDS = BUILDER
            .comment("Set to 0 to disable remembered login sessions.")
            .defineInRange("sessionExpireSeconds", 60, 0, 31_536_000);
    private static final ModConfigSpec.BooleanValue REQUIRE_SAME_IP = BUILDER
            .comment("Require the same IP address to resume a remembered session.")
            .define("requireSameIpForSession", true);
    private static final ModConfigSpec.EnumValue<MessageDisplay> MESSAGE_DISPLAY = BUILDER
            .comment("Where the login and registration prompt is displayed.")
            .defineEnum("messageDisplay", MessageDisplay.ACTIONBAR);
    /**
     * NullPassEvents multiplies this by 20 ticks, so the default of 3 repeats the prompt every 60
     * server ticks.
     */
    private static final ModConfigSpec.IntValue MESSAGE_REPEAT_SECONDS = BUILDER
            .comment("How often an unauthenticated player sees the prompt. Set to 0 to disable repeats.")
            .defineInRange("messageRepeatSeconds", 3, 0, 3_600);
    private static final ModConfigSpec.BooleanValue ALLOW_LOGOUT = BUILDER
            .comment("Allow players to use /logout.")
            .define("allowLogoutCommand", true);
    /**
     * The upper bound 86,400 is one day in seconds.
     */
    private static final ModConfigSpec.IntValue AUTHENTICATION_TIMEOUT_SECONDS = BUILDER
            .comment("Time allowed for registration or login. Set to 0 to disable the timeout.")
            .defineInRange("authenticationTimeoutSeconds", 60, 0, 86_400);
    private static final ModConfigSpec.IntValue MAX_LOGIN_ATTEMPTS = BUILDER
            .comment("Maximum incorrect /login attempts before disconnecting a player. Set to 0 to disable the limit.")
            .defineInRange("maxLoginAttempts", 3, 0, 100);
    /**
     * Minimum and maximum are each limited to 1..256 on their own; nothing in the spec keeps min ≤
     * max, so onLoad does that.
     */
    private static final ModConfigSpec.IntValue PASSWORD_MIN_LENGTH = BUILDER
            .comment("Minimum password length.")
            .defineInRange("password.minLength", 4, 1, 256);
    private static final ModConfigSpec.IntValue PASSWORD_MAX_LENGTH = BUILDER
            .comment("Maximum password length.")
            .defineInRange("password.maxLength", 32, 1, 256);

    /**
     * Every message key goes under the "messages." section through message(), so the file groups
     * them apart from the top-level settings.
     */
    private static final ModConfigSpec.ConfigValue<String> REGISTER_MESSAGE = message(
            "register",
            "&6NullPass &7| &fПожалуйста, зарегистрируйтесь: /register <password> <confirmPassword>"
    );
    private static final ModConfigSpec.ConfigValue<String> LOGIN_MESSAGE = message(
            "login",
            "&6NullPass &7| &fПожалуйста, авторизуйтесь: /login <password>"
    );
    private static final ModConfigSpec.ConfigValue<String> REGISTER_SUCCESS = message(
            "registerSuccess",
            "&6NullPass &7| &fВы успешно зарегистрировались."
    );
    private static final ModConfigSpec.ConfigValue<String> LOGIN_SUCCESS = message(
            "loginSuccess",
            "&6NullPass &7| &fВы успешно авторизовались."
    );
    private static final ModConfigSpec.ConfigValue<String> WRONG_PASSWORD = message(
            "wrongPassword",
            "&6NullPass &7| &fНеверный пароль."
    );
    private static final ModConfigSpec.ConfigValue<String> ALREADY_REGISTERED = message(
            "alreadyRegistered",
            "&6NullPass &7| &fВы уже зарегистрированы."
    );
    private static final ModConfigSpec.ConfigValue<String> NOT_REGISTERED = message(
            "notRegistered",
            "&6NullPass &7| &fСначала зарегистрируйтесь."
    );
    private static final ModConfigSpec.ConfigValue<String> PASSWORD_MISMATCH = message(
            "passwordMismatch",
            "&6NullPass &7| &fПароли не совпадают."
    );
    /**
     * The %min% and %max% placeholders are left unreplaced here; whatever sends this message must
     * substitute them.
     */
    private static final ModConfigSpec.ConfigValue<String> PASSWORD_LENGTH = message(
            "passwordLength",
            "&6NullPass &7| &fДлина пароля должна быть от %min% до %max% символов."
    );
    private static final ModConfigSpec.ConfigValue<String> CHANGE_PASSWORD_SUCCESS = message(
            "changePasswordSuccess",
            "&6NullPass &7| &fПароль успешно изменён."
    );
    private static final ModConfigSpec.ConfigValue<String> NOT_AUTHENTICATED = message(
            "notAuthenticated",
            "&6NullPass &7| &fСначала авторизуйтесь."
    );
    private static final ModConfigSpec.ConfigValue<String> LOGOUT_SUCCESS = message(
            "logoutSuccess",
            "&6NullPass &7| &fВы вышли из авторизации."
    );
    private static final ModConfigSpec.ConfigValue<String> ACTION_BLOCKED = message(
            "actionBlocked",
            "&6NullPass &7| &fАвторизуйтесь, чтобы продолжить."
    );
    private static final ModConfigSpec.ConfigValue<String> AUTHENTICATION_TIMEOUT = message(
            "authenticationTimeout",
            "&6NullPass &7| &fВы не авторизовались."
    );
    private static final ModConfigSpec.ConfigValue<String> LOGIN_ATTEMPTS_EXCEEDED = message(
            "loginAttemptsExceeded",
            "&6NullPass &7| &fПревышено количество попыток авторизации."
    );

    /**
     * Built after all definitions; the nullpass constructor registers it as a COMMON config.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Mirror fields that onLoad overwrites on each config event; readers get plain values without
     * calling get() on the spec.
     */
    public static boolean shortCommands;
    public static int sessionExpireSeconds;
    public static boolean requireSameIpForSession;
    public static MessageDisplay messageDisplay;
    public static int messageRepeatSeconds;
    public static boolean allowLogoutCommand;
    public static int authenticationTimeoutSeconds;
    public static int maxLoginAttempts;
    public static int passwordMinLength;
    public static int passwordMaxLength;
    /**
     * Stays null until the first config event, so code that reads messages needs the config loaded
     * first.
     */
    public static Messages messages;

    private Config() {
    }

    /**
     * Builds the dotted key and registers a free-form string with no validation, so any text, even
     * an empty one, is accepted.
     */
    private static ModConfigSpec.ConfigValue<String> message(String key, String defaultValue) {
        return BUILDER.define("messages." + key, defaultValue);
    }

    /**
     * Re-reads every spec value each time it runs, without checking which config the event belongs
     * to, and replaces the fields wholesale.
     */
    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        shortCommands = SHORT_COMMANDS.get();
        sessionExpireSeconds = SESSION_EXPIRE_SECONDS.get();
        requireSameIpForSession = REQUIRE_SAME_IP.get();
        messageDisplay = MESSAGE_DISPLAY.get();
        messageRepeatSeconds = MESSAGE_REPEAT_SECONDS.get();
        allowLogoutCommand = ALLOW_LOGOUT.get();
        authenticationTimeoutSeconds = AUTHENTICATION_TIMEOUT_SECONDS.get();
        maxLoginAttempts = MAX_LOGIN_ATTEMPTS.get();
        passwordMinLength = PASSWORD_MIN_LENGTH.get();
        // If a user sets min 10 and max 8, max is raised to 10, so the allowed range never ends up
        // empty.
        passwordMaxLength = Math.max(passwordMinLength, PASSWORD_MAX_LENGTH.get());
        // A new record is built each time, so any code holding the old Messages keeps its older
        // set of texts.
        messages = new Messages(
                REGISTER_MESSAGE.get(),
                LOGIN_MESSAGE.get(),
                REGISTER_SUCCESS.get(),
                LOGIN_SUCCESS.get(),
                WRONG_PASSWORD.get(),
                ALREADY_REGISTERED.get(),
                NOT_REGISTERED.get(),
                PASSWORD_MISMATCH.get(),
                PASSWORD_LENGTH.get(),
                CHANGE_PASSWORD_SUCCESS.get(),
                NOT_AUTHENTICATED.get(),
                LOGOUT_SUCCESS.get(),
                ACTION_BLOCKED.get(),
                AUTHENTICATION_TIMEOUT.get(),
                LOGIN_ATTEMPTS_EXCEEDED.get()
        );
    }

    /**
     * Chooses how NullPassEvents.showPrompt shows the prompt: a system chat message, the name of a
     * per-player boss bar, or the action bar overlay.
     */
    public enum MessageDisplay {
        CHAT,
        BOSSBAR,
        ACTIONBAR
    }

    /**
     * Immutable snapshot of all message texts; each component matches one messages.* key in the
     * same order onLoad passes them.
     */
    public record Messages(
            String register,
            String login,
            String registerSuccess,
            String loginSuccess,
            String wrongPassword,
            String alreadyRegistered,
            String notRegistered,
            String passwordMismatch,
            String passwordLength,
            String changePasswordSuccess,
            String notAuthenticated,
            String logoutSuccess,
            String actionBlocked,
            String authenticationTimeout,
            String loginAttemptsExceeded
    ) {
    }
}
