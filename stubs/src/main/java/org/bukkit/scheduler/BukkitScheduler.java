// Stand-in for Bukkit's scheduler: repeating tasks are kept and run when the stand-in server is told to.
package org.bukkit.scheduler;

import java.util.ArrayList;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final ArrayList<Runnable> tasks = new ArrayList<>();

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period){
        // Delay and period are ignored, unlike Bukkit.
        tasks.add(task);
        return tasks.size();
    }

    public void runTasks(){
        for(Runnable task : tasks){
            task.run();
        }
    }
}
