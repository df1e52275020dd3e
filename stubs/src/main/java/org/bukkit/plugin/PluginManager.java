// Stand-in for the Minecraft server's Bukkit API: loads plug-ins, keeps their commands and passes events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads each plug-in from its plugin.yml and enables it at once, keeps its commands and calls
 * event handlers in registration order; a handler's exception stops the event and is rethrown,
 * unlike Bukkit, which sorts handlers by priority, logs such errors and goes on.
 */
public class PluginManager {

    private record Handler(JavaPlugin plugin, Listener listener, Method method) { }

    private final Server server;
    private final List<JavaPlugin> enabled = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    /** Reads plugin.yml (name, main, commands), creates the main class from the loader and enables it. */
    public void load(ClassLoader loader, URL pluginYml) throws ReflectiveOperationException, IOException {
        Map<String, Object> description;
        try (InputStream in = pluginYml.openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(server, name, new File(server.getFolder(), "plugins/" + name));
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?> map) {
            for (Object command : map.keySet()) commands.put(command.toString(), new PluginCommand(plugin));
        }
        enabled.add(plugin);
        plugin.onEnable();
    }

    public PluginCommand getCommand(String name) { return commands.get(name); }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /** Calls every handler whose parameter takes this event. */
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Fehler in " + handler.method(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Calls onDisable; the plug-in's listeners, commands and timers stop. */
    public void disablePlugin(JavaPlugin plugin) {
        if (!enabled.remove(plugin)) return;
        plugin.onDisable();
        handlers.removeIf(handler -> handler.plugin() == plugin);
        commands.values().removeIf(command -> command.getPlugin() == plugin);
        server.getScheduler().cancelTasks(plugin);
    }

    public void disablePlugins() {
        for (JavaPlugin plugin : List.copyOf(enabled)) disablePlugin(plugin);
    }
}
