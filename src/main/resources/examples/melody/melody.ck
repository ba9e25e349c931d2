// A rising phrase: me.arg(0) is the root as MIDI note, me.arg(1) the length in seconds.
Std.atoi(me.arg(0)) => int root;
Std.atoi(me.arg(1)) => int seconds;
[0, 4, 7, 12] @=> int steps[];
TriOsc osc => ADSR env => dac;
0.2 => osc.gain;
env.set(5::ms, 50::ms, 0.7, 50::ms);
seconds::second / steps.size() => dur step;
for (0 => int i; i < steps.size(); i++) {
    Std.mtof(root + steps[i]) => osc.freq;
    env.keyOn();
    step - 50::ms => now;
    env.keyOff();
    50::ms => now;
}
