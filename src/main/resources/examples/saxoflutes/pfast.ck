// A fast run up and down the scale: me.arg(0) is the instrument (sax or flute), me.arg(1) the MIDI note.
Saxofony sax;
Flute flute;
StkInstrument @ inst;
if (me.arg(0) == "sax") sax @=> inst; else flute @=> inst;
inst => dac;
Std.atoi(me.arg(1)) => int note;
[0, 2, 4, 5, 7, 5, 4, 2, 0] @=> int steps[];
for (0 => int i; i < steps.size(); i++) {
    Std.mtof(note + steps[i]) => inst.freq;
    0.7 => inst.noteOn;
    300::ms => now;
}
0.7 => inst.noteOff;
300::ms => now;
