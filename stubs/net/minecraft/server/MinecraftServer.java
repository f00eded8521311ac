// Stand-in for Minecraft's dedicated server: loads the mod, holds the world, players and commands, ticks 20 times a second and reads a console.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    // The game bus: one a server, so a second server in one process does not get the listeners twice.
    private final IEventBus eventBus = BusBuilder.builder().build();
    private final PrintStream console;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(eventBus);
    private final Commands commands = new Commands(eventBus);
    private int tickCount;

    // NeoForge loads the mod and its config (directory/config) before the server exists.
    public MinecraftServer(Path directory, PrintStream console) throws Exception {
        ModLoader.loadMods(eventBus, directory.resolve("config"));
        this.console = console;
        this.overworld = new ServerLevel(new DimensionDataStorage(directory.resolve("world").resolve("data")));
    }

    public void start() {
        eventBus.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    /**
     * Only posts ServerTickEvent.Post, where Minecraft also posts ServerTickEvent.Pre and ticks
     * the worlds in between.
     */
    public void tickServer() {
        tickCount++;
        eventBus.post(new ServerTickEvent.Post(this));
    }

    /**
     * Only writes the overworld's saved data, where Minecraft's stop also saves players and chunks
     * and disconnects everyone.
     */
    public void stop() throws Exception {
        overworld.getDataStorage().save();
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /**
     * Has no entity, as in Minecraft, but no permission level or position either.
     */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(null, this::sendSystemMessage);
    }

    /**
     * Prints the component with its section-sign codes, where Minecraft logs its plain string.
     */
    public void sendSystemMessage(Component message) {
        console.println(message);
    }

    // The argument is the folder to run in; "stop" or the end of input saves and exits.
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "."), System.out);
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(input::add);
            input.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        server.start();
        while (true) {
            for (String line = input.poll(); line != null; line = input.poll()) {
                if (line.strip().equals("stop")) {
                    server.stop();
                    return;
                }
                try {
                    server.handleConsoleInput(line);
                } catch (Exception exception) {
                    server.sendSystemMessage(Component.literal("Error: " + exception));
                }
            }
            server.tickServer();
            Thread.sleep(50);
        }
    }

    // "join name [ip]", "leave name", "/command" from the console, or a player's name and what the player does.
    public void handleConsoleInput(String line) throws Exception {
        // Runs the line at once and also acts out joins, leaves and player actions, where
        // Minecraft's handleConsoleInput only queues a command with its source.
        String[] words = line.strip().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (words[0].startsWith("/")) {
            commands.performPrefixedCommand(createCommandSourceStack(), line.strip());
        } else if (words[0].equals("join")) {
            String[] nameAndIp = rest.split(" ");
            InetAddress address = InetAddress.getByName(nameAndIp.length > 1 ? nameAndIp[1] : "127.0.0.1");
            playerList.placeNewPlayer(new ServerPlayer(this, nameAndIp[0], new InetSocketAddress(address, 25565)));
        } else if (words[0].equals("leave")) {
            playerList.remove(playerList.getPlayerByName(rest));
        } else if (rest.startsWith("/")) {
            commands.performPrefixedCommand(playerList.getPlayerByName(words[0]).createCommandSourceStack(), rest);
        } else {
            act(playerList.getPlayerByName(words[0]), rest.split(" ", 2));
        }
    }

    private void act(ServerPlayer player, String[] action) {
        if (action[0].equals("move")) {
            String[] xyz = action[1].split(" ");
            player.setPos(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
            return;
        }
        Event event = switch (action[0]) {
            case "say" -> new ServerChatEvent(player);
            case "break" -> new BlockEvent.BreakEvent(player);
            case "useblock" -> new PlayerInteractEvent.RightClickBlock(player);
            case "useitem" -> new PlayerInteractEvent.RightClickItem(player);
            case "interact" -> new PlayerInteractEvent.EntityInteract(player);
            case "interactat" -> new PlayerInteractEvent.EntityInteractSpecific(player);
            case "attack" -> new AttackEntityEvent(player);
            case "open" -> {
                player.openMenu();
                yield new PlayerContainerEvent.Open(player);
            }
            default -> throw new IllegalArgumentException("Unknown action " + action[0]);
        };
        eventBus.post(event);
        boolean wentAhead = event instanceof ICancellableEvent cancellable ? !cancellable.isCanceled() : player.hasContainerOpen();
        String name = player.getScoreboardName();
        if (!action[0].equals("say")) {
            sendSystemMessage(Component.literal(name + " " + action[0] + (wentAhead ? " went ahead" : " was cancelled")));
        } else if (wentAhead) {
            Component message = Component.literal("<" + name + "> " + action[1]);
            playerList.getPlayers().forEach(receiver -> receiver.sendSystemMessage(message));
        }
    }
}
