// A noise beat: me.arg(0) is the tempo in beats per minute, me.arg(1) the number of beats.
Std.atoi(me.arg(0)) => int tempo;
Std.atoi(me.arg(1)) => int beats;
Noise noise => BPF band => ADSR env => dac;
0.5 => noise.gain;
2000 => band.freq;
env.set(1::ms, 40::ms, 0.0, 1::ms);
60::second / tempo => dur beat;
for (0 => int i; i < beats; i++) {
    // every other beat is lower
    if (i % 2 == 0) 800 => band.freq; else 3000 => band.freq;
    env.keyOn();
    beat => now;
}
