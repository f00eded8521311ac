/*
 * Defines chat commands to register, log in, change a password and log out, reading and writing
 * credentials through AccountStorage and login state through NullPassEvents. Every argument is a
 * single word, so a password is limited to the characters Brigadier accepts unquoted. Each handler
 * resolves the sending player, sends a '&'-styled message naming the outcome, and returns 1 on
 * success or 0 on rejection; a non-player source gets 0 with no message.
 */
package net.meltenor.auth;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.meltenor.Config;
import net.meltenor.NullPassEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public final class NullPassCommands {
    private NullPassCommands() {
    }

    /**
     * Config.shortCommands is read only while this runs, adding "reg" and "l" as aliases for
     * registering and logging in.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(registerCommand("register"));
        dispatcher.register(loginCommand("login"));
        dispatcher.register(changePasswordCommand());
        dispatcher.register(logoutCommand());

        if (Config.shortCommands) {
            dispatcher.register(registerCommand("reg"));
            dispatcher.register(loginCommand("l"));
        }
    }

    private static LiteralArgumentBuilder<CommandSourceStack> registerCommand(String name) {
        // Both words are required; input missing the confirmation never reaches register.
        return Commands.literal(name)
                .then(Commands.argument("password", StringArgumentType.word())
                        .then(Commands.argument("confirmPassword", StringArgumentType.word())
                                .executes(NullPassCommands::register)));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> loginCommand(String name) {
        return Commands.literal(name)
                .then(Commands.argument("password", StringArgumentType.word())
                        .executes(NullPassCommands::login));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> changePasswordCommand() {
        return Commands.literal("changepassword")
                .then(Commands.argument("oldPassword", StringArgumentType.word())
                        .then(Commands.argument("newPassword", StringArgumentType.word())
                                .executes(NullPassCommands::changePassword)));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> logoutCommand() {
        return Commands.literal("logout")
                .executes(context -> {
                    ServerPlayer player = player(context);
                    // When the logout command is disabled, the player gets 0 with no message.
                    if (player == null || !Config.allowLogoutCommand) {
                        return 0;
                    }
                    if (!NullPassEvents.sessions().isAuthenticated(player)) {
                        send(player, Config.messages.notAuthenticated());
                        return 0;
                    }
                    // logout clears both the authenticated flag and any remembered session, and
                    // beginAuthentication then restarts the login flow for the still-connected
                    // player.
                    NullPassEvents.sessions().logout(player);
                    NullPassEvents.beginAuthentication(player);
                    send(player, Config.messages.logoutSuccess());
                    return 1;
                });
    }

    private static int register(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = player(context);
        if (player == null) {
            return 0;
        }

        AccountStorage accounts = AccountStorage.get(player.server);
        // Checked first so an existing account can never be overwritten through this command.
        if (accounts.isRegistered(player.getUUID())) {
            send(player, Config.messages.alreadyRegistered());
            return 0;
        }

        String password = StringArgumentType.getString(context, "password");
        String confirmation = StringArgumentType.getString(context, "confirmPassword");
        // The comparison is exact and case-sensitive.
        if (!password.equals(confirmation)) {
            send(player, Config.messages.passwordMismatch());
            return 0;
        }

        if (!validLength(password)) {
            // The %min% and %max% placeholders in the configured text are filled with the current
            // limits.
            send(player, Config.messages.passwordLength()
                    .replace("%min%", Integer.toString(Config.passwordMinLength))
                    .replace("%max%", Integer.toString(Config.passwordMaxLength)));
            return 0;
        }

        // The account is stored before completeAuthentication runs, so the player is only marked
        // authenticated once an account exists.
        accounts.register(player.getUUID(), password);
        NullPassEvents.completeAuthentication(player);
        send(player, Config.messages.registerSuccess());
        return 1;
    }

    private static int login(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = player(context);
        if (player == null) {
            return 0;
        }

        AccountStorage accounts = AccountStorage.get(player.server);
        if (!accounts.isRegistered(player.getUUID())) {
            send(player, Config.messages.notRegistered());
            return 0;
        }

        if (!accounts.passwordMatches(player.getUUID(), StringArgumentType.getString(context, "password"))) {
            // A wrong password is counted by NullPassEvents, which can disconnect the player once
            // the limit is reached.
            NullPassEvents.LoginAttemptResult attempt = NullPassEvents.recordFailedLoginAttempt(player);
            // No message is sent to a player already disconnected; otherwise a count such as 2 of
            // 5 is appended as " &7(2/5)", which shows in gray.
            if (!attempt.disconnected()) {
                String message = Config.messages.wrongPassword();
                if (attempt.attempts() > 0) {
                    message += " &7(" + attempt.attempts() + "/" + Config.maxLoginAttempts + ")";
                }
                send(player, message);
            }
            return 0;
        }

        NullPassEvents.completeAuthentication(player);
        send(player, Config.messages.loginSuccess());
        return 1;
    }

    private static int changePassword(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = player(context);
        if (player == null) {
            return 0;
        }

        // Being logged in is required in addition to knowing the old password.
        if (!NullPassEvents.sessions().isAuthenticated(player)) {
            send(player, Config.messages.notAuthenticated());
            return 0;
        }

        AccountStorage accounts = AccountStorage.get(player.server);
        if (!accounts.passwordMatches(player.getUUID(), StringArgumentType.getString(context, "oldPassword"))) {
            send(player, Config.messages.wrongPassword());
            return 0;
        }

        String newPassword = StringArgumentType.getString(context, "newPassword");
        if (!validLength(newPassword)) {
            send(player, Config.messages.passwordLength()
                    .replace("%min%", Integer.toString(Config.passwordMinLength))
                    .replace("%max%", Integer.toString(Config.passwordMaxLength)));
            return 0;
        }

        // The current login stays valid after the password changes.
        accounts.changePassword(player.getUUID(), newPassword);
        send(player, Config.messages.changePasswordSuccess());
        return 1;
    }

    private static ServerPlayer player(CommandContext<CommandSourceStack> context) {
        try {
            // getPlayerOrException throws when the source is not a player; that case and any other
            // exception become null.
            return context.getSource().getPlayerOrException();
        } catch (Exception exception) {
            return null;
        }
    }

    private static boolean validLength(String password) {
        // Both bounds are inclusive.
        return password.length() >= Config.passwordMinLength && password.length() <= Config.passwordMaxLength;
    }

    private static void send(ServerPlayer player, String message) {
        // Every message goes through MessageUtil, so '&' codes in configured text and in the
        // attempt counter are styled.
        player.sendSystemMessage(MessageUtil.colored(message));
    }
}
