/*
 * Drives the mod end to end: each test starts a server through TestServer in its own temporary
 * folder, types console lines such as "join Ann", "Ann /register pw1234 pw1234" or "Ann break",
 * and compares the lines the server prints back. TestServer.start sets every message to its own
 * key, so most expected lines name a message key and the display it went to, such as "[chat]" or
 * "[actionbar]". A test that needs a second configuration starts another server in a subfolder of
 * the same temporary folder. A few tests skip the server and call PasswordHasher, MessageUtil or
 * the session store from NullPassEvents directly.
 */
package net.meltenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.meltenor.auth.MessageUtil;
import net.meltenor.auth.PasswordHasher;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// A test a job, then the rules they rest on. Players differ between tests: the mod's sessions are static.
class NullPassTest {
    /**
     * JUnit fills this with a new empty folder for each test, so config and world files never
     * carry over between tests.
     */
    @TempDir
    Path dir;

    @Test
    void firstStartWritesTheDefaultConfigAndPromptsInColour() throws Exception {
        // Built with the constructor rather than TestServer.start, so no config exists yet and the
        // mod's own default message text, colour codes included, reaches the action bar.
        new TestServer(dir).expect("join Ann",
                "Ann [actionbar] §6NullPass §7| §fПожалуйста, зарегистрируйтесь: /register <password> <confirmPassword>");
        // The file the mod wrote on first start holds the defaults: three login attempts and a
        // 32-character password limit.
        String config = Files.readString(dir.resolve("config/nullpass-common.toml"));
        assertTrue(config.contains("maxLoginAttempts = 3") && config.contains("maxLength = 32"), config);
    }

    @Test
    void registerChecksTheConfirmationAndLengthThenUnfreezes() throws Exception {
        // TestServer.start writes passwordLength as "passwordLength %min%-%max%", so the limits 5
        // and 6 come back in the reply as "5-6".
        TestServer server = TestServer.start(dir, "password.minLength = 5", "password.maxLength = 6");
        server.run("join Reg");
        // Both passwords are five characters and so of valid length, which shows the confirmation
        // is checked on its own.
        server.expect("Reg /register abcde abcdf", "Reg [chat] passwordMismatch");
        // Four characters falls under the minimum of 5.
        server.expect("Reg /register abcd abcd", "Reg [chat] passwordLength 5-6");
        // Seven characters exceeds the maximum of 6 and gives the same message as too short.
        server.expect("Reg /register abcdefg abcdefg", "Reg [chat] passwordLength 5-6");
        // The short alias /reg registers with a six-character password, right at the maximum.
        server.expect("Reg /reg abcdef abcdef", "Reg [chat] registerSuccess");
        // Chat now goes out as a normal chat line, so registering also logged the player in.
        server.expect("Reg say hi", "Reg [chat] <Reg> hi");
        // A second registration for the same player is refused.
        server.expect("Reg /register abcde abcde", "Reg [chat] alreadyRegistered");
    }

    @Test
    void loginCountsWrongPasswordsAndTheLastOneDisconnectsWithNoReply() throws Exception {
        // With sessions off, a rejoin always asks for the password.
        TestServer server = TestServer.start(dir, "sessionExpireSeconds = 0");
        server.run("join Log");
        // An unregistered player's /login gets a chat reply, so this command is let through before
        // authentication.
        server.expect("Log /login pw1234", "Log [chat] notRegistered");
        server.run("Log /register pw1234 pw1234", "leave Log");
        server.expect("join Log", "Log [actionbar] login");
        // The counter shows attempts used out of the default limit of 3.
        server.expect("Log /login nope", "Log [chat] wrongPassword §7(1/3)");
        // The short alias /l logs in with the right password, after which breaking a block goes
        // ahead.
        server.expect("Log /l pw1234", "Log [chat] loginSuccess");
        server.expect("Log break", "Log break went ahead");
        // After the successful login and the rejoin, the count starts again: a and b use attempts
        // 1 and 2, and c, the third, disconnects the player instead of replying with a counter.
        server.run("leave Log", "join Log", "Log /login a", "Log /login b");
        server.expect("Log /login c", "Log [disconnected] loginAttemptsExceeded");
        // A disconnected player is no longer listed, so the lookup gives null.
        assertNull(server.player("Log"));

        // A limit of 0 means no limit: three bad attempts, which would disconnect at the default
        // of 3, each get a plain reply with no counter.
        TestServer unlimited = TestServer.start(dir.resolve("unlimited"), "maxLoginAttempts = 0", "sessionExpireSeconds = 0");
        unlimited.run("join Lz", "Lz /register pw1234 pw1234", "leave Lz", "join Lz");
        for (int attempt = 0; attempt < 3; attempt++) {
            unlimited.expect("Lz /login bad", "Lz [chat] wrongPassword");
        }
    }

    @Test
    void changePasswordNeedsTheOldOneAndReplacesIt() throws Exception {
        TestServer server = TestServer.start(dir, "sessionExpireSeconds = 0", "maxLoginAttempts = 2");
        server.run("join Chg");
        // Before registering, /changepassword is blocked like any other command and answered on
        // the action bar.
        server.expect("Chg /changepassword a b", "Chg [actionbar] actionBlocked");
        server.run("Chg /register pw1234 pw1234");
        // A counted attempt would show a counter.
        server.expect("Chg /changepassword nope newpass", "Chg [chat] wrongPassword");
        // The new password is checked against the default limits of 4 to 32, and "abc" has three
        // characters.
        server.expect("Chg /changepassword pw1234 abc", "Chg [chat] passwordLength 4-32");
        server.expect("Chg /changepassword pw1234 newpass", "Chg [chat] changePasswordSuccess");
        server.run("leave Chg", "join Chg");
        // After the change the old password fails and counts against the limit of 2 set for this
        // server.
        server.expect("Chg /login pw1234", "Chg [chat] wrongPassword §7(1/2)");
        server.expect("Chg /login newpass", "Chg [chat] loginSuccess");
    }

    @Test
    void logoutFreezesAndForgetsTheSession() throws Exception {
        TestServer server = TestServer.start(dir);
        server.run("join Out");
        // An unregistered player's /logout still reaches the command, which answers in chat rather
        // than with actionBlocked.
        server.expect("Out /logout", "Out [chat] notAuthenticated");
        server.run("Out /register pw1234 pw1234");
        // The login prompt is sent before the success message.
        server.expect("Out /logout", "Out [actionbar] login", "Out [chat] logoutSuccess");
        server.expect("Out break", "Out [actionbar] actionBlocked", "Out break was cancelled");
        server.run("leave Out");
        // Rejoining after logout asks for the password again.
        server.expect("join Out", "Out [actionbar] login");

        TestServer off = TestServer.start(dir.resolve("off"), "allowLogoutCommand = false");
        off.run("join Lo1", "Lo1 /register pw1234 pw1234", "join Lo2");
        // With logout disabled, an authenticated player's /logout prints nothing and leaves them
        // logged in.
        off.expect("Lo1 /logout");
        off.expect("Lo1 break", "Lo1 break went ahead");
        // For a player not yet logged in, the disabled /logout is blocked like any other command,
        // unlike the chat reply it gets when logout is allowed.
        off.expect("Lo2 /logout", "Lo2 [actionbar] actionBlocked");
    }

    @Test
    void freezeHoldsThePlayerAndRepeatsThePrompt() throws Exception {
        TestServer server = TestServer.start(dir);
        // A move of 0.09 blocks is tolerated: twenty ticks pass with no teleport and no repeated
        // prompt.
        server.run("join Frz", "Frz move 0 0 0.09");
        assertEquals(List.of(), server.tick(20));
        ServerPlayer player = server.player("Frz");
        // A fall in progress is set up so the teleport back can be seen to clear it.
        player.fallDistance = 4.0F;
        player.setDeltaMovement(new Vec3(0.0, -1.0, 0.0));
        // 0.11 blocks is over the tolerance, so the limit lies between 0.09 and 0.11.
        server.run("Frz move 0 0 0.11");
        // The player is sent back to 0,0,0, where the moves started.
        assertEquals(List.of("Frz [teleport] 0.0 0.0 0.0"), server.tick(20));
        assertEquals(0.0F, player.fallDistance);
        assertEquals(0.0, player.getDeltaMovement().distanceToSqr(Vec3.ZERO));
        // The prompt repeats only in the third batch of twenty ticks, between 41 and 60 ticks
        // after the join.
        assertEquals(List.of("Frz [actionbar] register"), server.tick(20));
    }

    @Test
    void actionsAreBlockedUntilLoggedIn() throws Exception {
        TestServer server = TestServer.start(dir);
        server.run("join Blk");
        // Each action is answered on the action bar and cancelled, with the reply printed first.
        List<String> actions = List.of("break", "useblock", "useitem", "interact", "interactat", "attack");
        for (String action : actions) {
            server.expect("Blk " + action, "Blk [actionbar] actionBlocked", "Blk " + action + " was cancelled");
        }
        // Opening a container also closes it again, before the blocked message.
        server.expect("Blk open", "Blk [container closed]", "Blk [actionbar] actionBlocked", "Blk open was cancelled");
        server.expect("Blk say hi", "Blk [actionbar] actionBlocked");
        // Commands other than the mod's own are blocked too.
        server.expect("Blk /help", "Blk [actionbar] actionBlocked");
        // Any case, and a slash or space left in the line, still reach the login command.
        server.expect("Blk //Login pw", "Blk [chat] Unknown or incomplete command: /Login pw");
        // Sent straight to the command handler so the line can start with a space; the reply shows
        // it passed the filter and only the dispatcher rejected it.
        server.server.getCommands().performPrefixedCommand(server.player("Blk").createCommandSourceStack(), " /l pw");
        // tick(0) runs no ticks and only collects what the call printed.
        assertEquals(List.of("Blk [chat] Unknown or incomplete command:  /l pw"), server.tick(0));
        server.run("Blk /register pw1234 pw1234");
        // Once registered, every action goes ahead.
        for (String action : actions) {
            server.expect("Blk " + action, "Blk " + action + " went ahead");
        }
        server.expect("Blk open", "Blk open went ahead");
    }

    @Test
    void rememberedSessionNeedsTheSameIpAndExpires() throws Exception {
        TestServer server = TestServer.start(dir, "sessionExpireSeconds = 1");
        server.run("join Ses", "Ses /register pw1234 pw1234", "leave Ses");
        // Rejoining from the same address within a second prints no prompt, so the session was
        // resumed.
        server.expect("join Ses");
        server.expect("Ses break", "Ses break went ahead");
        server.run("leave Ses");
        server.expect("join Ses 127.0.0.2", "Ses [actionbar] login");
        // The refused resume keeps the session for the first address.
        InetSocketAddress firstIp = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 25565);
        // A player built directly with the first address, without joining, checks what the store
        // still holds.
        assertTrue(NullPassEvents.sessions().resume(new ServerPlayer(server.server, "Ses", firstIp)));

        server.run("join Exp", "Exp /register pw1234 pw1234", "leave Exp");
        // 1.1 seconds is past the one-second expiry, so Exp's session has lapsed.
        Thread.sleep(1_100);
        server.expect("join Exp", "Exp [actionbar] login");
    }

    @Test
    void accountsSurviveARestartAndAKeyThatIsNotAUuidIsSkipped() throws Exception {
        TestServer first = TestServer.start(dir);
        first.run("join Kim", "Kim /register pw1234 pw1234", "join Lee", "Lee /register pw1234 pw1234");
        // Stopping writes the accounts file that is edited next.
        first.server.stop();
        Path file = dir.resolve("world/data/nullpass_accounts.dat");
        CompoundTag root;
        // The file holds one Java-serialized CompoundTag whose "accounts" compound is keyed by
        // each player's UUID string.
        try (ObjectInputStream input = new ObjectInputStream(Files.newInputStream(file))) {
            root = (CompoundTag) input.readObject();
        }
        CompoundTag accounts = (CompoundTag) root.tags().get("accounts");
        // Lee's entry is moved under a key that is not a UUID.
        accounts.put("not-a-uuid", accounts.tags().remove(first.player("Lee").getUUID().toString()));
        try (ObjectOutputStream output = new ObjectOutputStream(Files.newOutputStream(file))) {
            output.writeObject(root);
        }
        // The constructor keeps the config the first server used.
        TestServer second = new TestServer(dir);
        second.expect("join Kim", "Kim [actionbar] login");
        // Kim's stored hash was read back: a near miss counts as a wrong attempt and the right
        // password succeeds.
        second.expect("Kim /login pw12345", "Kim [chat] wrongPassword §7(1/3)");
        second.expect("Kim /login pw1234", "Kim [chat] loginSuccess");
        // Lee's entry was dropped on load, so Lee is asked to register while Kim's account still
        // loaded.
        second.expect("join Lee", "Lee [actionbar] register");
    }

    @Test
    void theConsoleIsNeverFilteredAndTheModsCommandsDoNothingForIt() throws Exception {
        TestServer server = TestServer.start(dir);
        // The console's /help is not blocked; it reaches the dispatcher, which reports it without
        // the slash.
        server.expect("/help", "Unknown or incomplete command: help");
        // The mod's four commands print nothing when the console runs them.
        assertEquals(List.of(), server.run("/register pw1234 pw1234", "/login pw1234", "/logout", "/changepassword a b"));
    }

    @Test
    void otherCodeCanCheckAndInvalidateASession() throws Exception {
        TestServer server = TestServer.start(dir);
        server.run("join Api", "Api /register pw1234 pw1234");
        ServerPlayer player = server.player("Api");
        // Registering leaves the player authenticated as other code sees it.
        assertTrue(NullPassEvents.sessions().isAuthenticated(player));
        // Invalidating by UUID logs the player out at once and also drops the remembered session,
        // since the rejoin asks for the password.
        NullPassEvents.sessions().invalidate(player.getUUID());
        assertFalse(NullPassEvents.sessions().isAuthenticated(player));
        server.run("leave Api");
        server.expect("join Api", "Api [actionbar] login");
    }

    @Test
    void configFallsBackToDefaultsAndKeepsMaxLengthAtLeastMin() throws Exception {
        // 101 is out of range for the attempt limit, and a maximum length of 5 is under the
        // minimum of 40.
        TestServer server = TestServer.start(dir, "maxLoginAttempts = 101", "shortCommands = false",
                "password.minLength = 40", "password.maxLength = 5");
        // The bad attempt limit falls back to its default of 3.
        assertEquals(3, Config.maxLoginAttempts);
        // The maximum is raised to the minimum, 40.
        assertEquals(40, Config.passwordMaxLength);
        // The corrected value is written back to the file.
        assertTrue(Files.readString(dir.resolve("config/nullpass-common.toml")).contains("maxLoginAttempts = 3"));
        server.run("join Cfg");
        // With short commands off, /reg does not exist; it still passes the filter for a player
        // who has not logged in, and the dispatcher rejects it.
        server.expect("Cfg /reg a a", "Cfg [chat] Unknown or incomplete command: reg a a");
    }

    @Test
    void timeoutDisconnectsAndThePromptShowsWhereConfigured() throws Exception {
        TestServer chat = TestServer.start(dir, "authenticationTimeoutSeconds = 1", "messageDisplay = \"CHAT\"");
        // With CHAT display the join prompt goes to chat.
        chat.expect("join Tim", "Tim [chat] register");
        Thread.sleep(1_000);
        // After the one-second timeout, twenty ticks are enough for the disconnect, with no
        // further prompt.
        assertEquals(List.of("Tim [disconnected] authenticationTimeout"), chat.tick(20));
        assertNull(chat.player("Tim"));

        TestServer bossBar = TestServer.start(dir.resolve("bossbar"), "messageDisplay = \"BOSSBAR\"");
        // A boss bar with no text is shown first, then the prompt is set on it.
        bossBar.expect("join Bar", "Bar [bossbar]", "Bar [bossbar] register");
        // Registering removes the bar; the success message still goes to chat.
        bossBar.expect("Bar /register pw1234 pw1234", "Bar [bossbar removed]", "Bar [chat] registerSuccess");
    }

    @Test
    void hasherRejectsAWrongPasswordAndAnUnreadableHash() {
        String hash = PasswordHasher.hash("secret");
        assertTrue(PasswordHasher.matches("secret", hash));
        assertFalse(PasswordHasher.matches("Secret", hash));
        // "plain" has no third part; a leading "x" makes the iteration count not a number; a
        // fourth part fails the three-part check; an iteration count of 0 is refused by
        // PBEKeySpec; each exception is caught and gives false.
        for (String unreadable : List.of("plain", "x" + hash, hash + ":more", "0:AAAA:AAAA")) {
            assertFalse(PasswordHasher.matches("secret", unreadable), unreadable);
        }
    }

    @Test
    void colourCodesStyleWhatFollowsAndUnknownOnesStayLiteral() {
        // &6 and &l become §6 and §l in front of the text they style.
        assertEquals("§6Null§lPass", MessageUtil.colored("&6Null&lPass").toString());
        // &C is taken as a code, not left literal, but with no text before &c only one §c shows;
        // &z and a lone trailing & are not codes and stay as typed.
        assertEquals("plain §cred &z&", MessageUtil.colored("plain &C&cred &z&").toString());
    }
}
