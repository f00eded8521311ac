/*
 * Gates each joining player behind registration or login. A player who is not registered, or whose
 * remembered session can't be resumed, is frozen: an entry in FROZEN_PLAYERS holds their anchor
 * position, an optional boss bar, a deadline and a failed-attempt count. The event handlers cancel
 * or undo commands, chat, block breaking, interactions, container opening and attacks for any
 * player SESSIONS doesn't report as authenticated. A once-per-second tick pins frozen players in
 * place, disconnects them at the deadline and repeats the prompt. beginAuthentication,
 * completeAuthentication and recordFailedLoginAttempt are public so command handlers can move a
 * player in and out of the frozen state.
 */
package net.meltenor;

import com.mojang.brigadier.ParseResults;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.meltenor.auth.AccountStorage;
import net.meltenor.auth.MessageUtil;
import net.meltenor.auth.NullPassCommands;
import net.meltenor.auth.SessionManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = nullpass.MOD_ID)
public final class NullPassEvents {
    /**
     * Root command names an unauthenticated player may still run; onCommand lowercases input
     * before checking, and logout is also gated by allowLogoutCommand.
     */
    private static final Set<String> ALLOWED_COMMANDS = Set.of("register", "reg", "login", "l", "logout");
    /**
     * The one session store shared by all handlers here and handed out through sessions().
     */
    private static final SessionManager SESSIONS = new SessionManager();
    /**
     * Keyed by player UUID; an entry exists from beginAuthentication until removeFrozen, and the
     * tick loop only touches players with an entry.
     */
    private static final Map<UUID, FrozenPlayer> FROZEN_PLAYERS = new HashMap<>();

    private NullPassEvents() {
    }

    public static SessionManager sessions() {
        return SESSIONS;
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        NullPassCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Unregistered players are frozen straight away; they have no account, so the
        // remembered-session check is skipped.
        if (!AccountStorage.get(player.server).isRegistered(player.getUUID())) {
            beginAuthentication(player);
            return;
        }

        // A failed resume means the session expired, is missing, or didn't pass the checks inside
        // SessionManager, so the player has to log in.
        if (!SESSIONS.resume(player)) {
            beginAuthentication(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The freeze entry and its boss bar are cleared first; then SessionManager may keep a
            // session for reconnecting.
            removeFrozen(player);
            SESSIONS.rememberOnDisconnect(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Frozen players are only processed once per second
        if (event.getServer().getTickCount() % 20 != 0) {
            return;
        }

        // Walks a copy, so the loop isn't affected if the player list changes while disconnects
        // happen inside it.
        for (ServerPlayer player : List.copyOf(event.getServer().getPlayerList().getPlayers())) {
            FrozenPlayer frozen = FROZEN_PLAYERS.get(player.getUUID());
            if (frozen == null) {
                continue;
            }

            // A deadline of 0 means the timeout is disabled, so only positive deadlines are
            // checked against the clock.
            if (frozen.authenticationDeadlineMillis() > 0
                    && System.currentTimeMillis() >= frozen.authenticationDeadlineMillis()) {
                player.connection.disconnect(MessageUtil.colored(Config.messages.authenticationTimeout()));
                continue;
            }

            // Clearing velocity and fall distance stops knockback or falling from building up
            // while the player is held in place.
            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0.0F;
            // The squared limit 0.01 equals a distance of 0.1 blocks; smaller drift is left alone
            // to avoid teleporting every second.
            if (player.position().distanceToSqr(frozen.position()) > 0.01) {
                player.teleportTo(frozen.position().x, frozen.position().y, frozen.position().z);
            }

            // With messageRepeatSeconds 3, the modulus is 60, so the prompt appears on ticks 0,
            // 60, 120 and so on; these ticks also pass the outer 20-tick filter.
            if (Config.messageRepeatSeconds > 0
                    && event.getServer().getTickCount() % (Config.messageRepeatSeconds * 20) == 0) {
                showPrompt(player, frozen.bossBar());
            }
        }
    }

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        ParseResults<CommandSourceStack> result = event.getParseResults();
        CommandSourceStack source = result.getContext().getSource();
        // Non-player sources such as the console, and authenticated players, are never filtered.
        if (!(source.getEntity() instanceof ServerPlayer player) || SESSIONS.isAuthenticated(player)) {
            return;
        }

        // Leading spaces and one leading slash are removed; for example, " /L secret" gives the
        // root "l", which is allowed.
        String command = result.getReader().getString().stripLeading();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        String root = command.split("\\s+", 2)[0].toLowerCase(Locale.ROOT);
        // logout is in the allowed set but is still rejected when the config disables it.
        if (!ALLOWED_COMMANDS.contains(root) || (root.equals("logout") && !Config.allowLogoutCommand)) {
            event.setCanceled(true);
            blocked(player);
        }
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        // Chat is cancelled outright, so unauthenticated players can't send messages even if they
        // type a password there.
        if (event.getPlayer() instanceof ServerPlayer player && !SESSIONS.isAuthenticated(player)) {
            event.setCanceled(true);
            blocked(player);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player && unauthenticated(player)) {
            event.setCanceled(true);
            blocked(player);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        blockInteraction(event, event.getEntity());
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        blockInteraction(event, event.getEntity());
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        blockInteraction(event, event.getEntity());
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        blockInteraction(event, event.getEntity());
    }

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        if (event.getEntity() instanceof ServerPlayer player && unauthenticated(player)) {
            // The container event isn't cancelled here; the opened container is closed right away.
            player.closeContainer();
            blocked(player);
        }
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && unauthenticated(player)) {
            event.setCanceled(true);
            blocked(player);
        }
    }

    /**
     * Shared by the four right-click and entity-interaction handlers, which differ only in event
     * type.
     */
    private static void blockInteraction(ICancellableEvent event, Player player) {
        if (player instanceof ServerPlayer serverPlayer && unauthenticated(serverPlayer)) {
            event.setCanceled(true);
            blocked(serverPlayer);
        }
    }

    /**
     * Resets any earlier state first: removeFrozen drops a previous boss bar, so calling this
     * again (for example after /logout) leaves no stale bar shown.
     */
    public static void beginAuthentication(ServerPlayer player) {
        SESSIONS.unauthenticate(player);
        removeFrozen(player);

        // A boss bar is only created in BOSSBAR mode; its progress is set to 0 and its name is
        // later replaced by showPrompt.
        ServerBossEvent bossBar = Config.messageDisplay == Config.MessageDisplay.BOSSBAR
                ? new ServerBossEvent(Component.empty(), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS)
                : null;
        if (bossBar != null) {
            bossBar.setProgress(0.0F);
            bossBar.addPlayer(player);
        }

        // With a 60-second timeout, the deadline is now + 60,000 ms; a timeout of 0 stores 0,
        // which the tick loop reads as no deadline.
        long authenticationDeadlineMillis = Config.authenticationTimeoutSeconds > 0
                ? System.currentTimeMillis() + Config.authenticationTimeoutSeconds * 1_000L
                : 0L;
        // The position captured now is the anchor the tick loop teleports the player back to.
        FrozenPlayer frozen = new FrozenPlayer(player.position(), bossBar, authenticationDeadlineMillis, 0);
        FROZEN_PLAYERS.put(player.getUUID(), frozen);
        showPrompt(player, frozen.bossBar());
    }

    public static void completeAuthentication(ServerPlayer player) {
        // Marks the session authenticated before unfreezing, so no handler sees an unfrozen player
        // who is still unauthenticated.
        SESSIONS.authenticate(player);
        removeFrozen(player);
    }

    public static LoginAttemptResult recordFailedLoginAttempt(ServerPlayer player) {
        FrozenPlayer frozen = FROZEN_PLAYERS.get(player.getUUID());
        // Players who aren't frozen, or a disabled limit, get (0, false) and nothing is counted.
        if (frozen == null || Config.maxLoginAttempts <= 0) {
            return new LoginAttemptResult(0, false);
        }

        int attempts = frozen.failedLoginAttempts() + 1;
        // With maxLoginAttempts 3, failures 1 and 2 are stored; the third disconnects the player,
        // and the count isn't saved.
        if (attempts >= Config.maxLoginAttempts) {
            player.connection.disconnect(MessageUtil.colored(Config.messages.loginAttemptsExceeded()));
            return new LoginAttemptResult(attempts, true);
        }

        // The record is immutable, so a copy with the new count replaces the map entry.
        FROZEN_PLAYERS.put(player.getUUID(), frozen.withFailedLoginAttempts(attempts));
        return new LoginAttemptResult(attempts, false);
    }

    public record LoginAttemptResult(int attempts, boolean disconnected) {
    }

    private static boolean unauthenticated(ServerPlayer player) {
        return !SESSIONS.isAuthenticated(player);
    }

    /**
     * Picks the register or login text from account state at call time, so a player who registers
     * while frozen sees the login text on the next repeat.
     */
    private static void showPrompt(ServerPlayer player, ServerBossEvent bossBar) {
        boolean registered = AccountStorage.get(player.server).isRegistered(player.getUUID());
        String message = registered ? Config.messages.login() : Config.messages.register();
        Component component = MessageUtil.colored(message);

        switch (Config.messageDisplay) {
            case CHAT -> player.sendSystemMessage(component);
            case ACTIONBAR -> player.displayClientMessage(component, true);
            case BOSSBAR -> {
                // In BOSSBAR mode with no bar (the mode switched by a reload after the freeze),
                // nothing is shown.
                if (bossBar != null) {
                    bossBar.setName(component);
                }
            }
        }
    }

    private static void blocked(ServerPlayer player) {
        // Always uses the action bar, whatever messageDisplay is set to.
        player.displayClientMessage(MessageUtil.colored(Config.messages.actionBlocked()), true);
    }

    private static void removeFrozen(ServerPlayer player) {
        // Does nothing when no entry exists, so callers may call it for players who were never
        // frozen.
        FrozenPlayer frozen = FROZEN_PLAYERS.remove(player.getUUID());
        if (frozen != null && frozen.bossBar() != null) {
            frozen.bossBar().removePlayer(player);
        }
    }

    /**
     * Per-player freeze state: anchor position, boss bar (null unless BOSSBAR mode), deadline in
     * epoch millis (0 = none), and failed /login count.
     */
    private record FrozenPlayer(
            Vec3 position,
            ServerBossEvent bossBar,
            long authenticationDeadlineMillis,
            int failedLoginAttempts
    ) {
        private FrozenPlayer withFailedLoginAttempts(int attempts) {
            return new FrozenPlayer(position, bossBar, authenticationDeadlineMillis, attempts);
        }
    }
}
