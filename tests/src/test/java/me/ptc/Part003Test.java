package me.ptc;

class Part003Test extends BungeeCordTest {

    String part() {
        return "003_ptc";
    }
}
