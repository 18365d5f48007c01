package me.ptc;

import org.junit.jupiter.api.Test;

class Part001Test extends BungeeCordTest {

    String part() {
        return "001_ptc";
    }

    @Test
    void job04LoginSystemOff() throws Exception {
        checkLoginSystemOff();
    }

    @Test
    void job10KeepAliveEveryFiveMinutes() throws Exception {
        checkKeepAlive(proxy.tasks.values().stream()
                .filter(task -> task.unit.toMinutes(task.period) == 5).findFirst().orElseThrow().getTask());
    }
}
