/*
 * Checks part 001_ptc in the proxy: the login system is off, and a keep-alive task repeats every
 * five minutes.
 */
package me.ptc;

import org.junit.jupiter.api.Test;

class Part001Test extends BungeeCordTest {

    String part() {
        return "001_ptc";
    }

    @Test
    void loginSystemOff() throws Exception {
        checkLoginSystemOff();
    }

    @Test
    void keepAliveEveryFiveMinutes() throws Exception {
        // toMinutes truncates, so a period of 300 or 359 seconds both count as five; one-shot
        // tasks have period 0 and never match.
        checkKeepAlive(proxy.tasks.values().stream()
                .filter(task -> task.unit.toMinutes(task.period) == 5).findFirst().orElseThrow().getTask());
    }
}
