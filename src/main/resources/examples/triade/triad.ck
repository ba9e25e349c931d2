// A triad for two seconds: me.arg(0) is the root as MIDI note, me.arg(1) major or minor.
Std.atoi(me.arg(0)) => int root;
4 => int third;
if (me.arg(1) == "minor") 3 => third;
[0, third, 7] @=> int steps[];
ADSR env => dac;
env.set(20::ms, 100::ms, 0.8, 300::ms);
SinOsc osc[3];
for (0 => int i; i < 3; i++) {
    osc[i] => env;
    0.15 => osc[i].gain;
    Std.mtof(root + steps[i]) => osc[i].freq;
}
env.keyOn();
2::second => now;
env.keyOff();
300::ms => now;
