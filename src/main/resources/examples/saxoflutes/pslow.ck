// A slow fifth and octave: me.arg(0) is the instrument (sax or flute), me.arg(1) the MIDI note.
Saxofony sax;
Flute flute;
StkInstrument @ inst;
if (me.arg(0) == "sax") sax @=> inst; else flute @=> inst;
inst => dac;
Std.atoi(me.arg(1)) => int note;
[0, 7, 12, 7] @=> int steps[];
for (0 => int i; i < steps.size(); i++) {
    Std.mtof(note + steps[i]) => inst.freq;
    0.8 => inst.noteOn;
    1400::ms => now;
    0.8 => inst.noteOff;
    100::ms => now;
}
