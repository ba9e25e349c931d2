// One long note: me.arg(0) is the instrument (sax or flute), me.arg(1) the MIDI note.
Saxofony sax;
Flute flute;
StkInstrument @ inst;
if (me.arg(0) == "sax") sax @=> inst; else flute @=> inst;
inst => dac;
Std.atoi(me.arg(1)) => int note;
Std.mtof(note) => inst.freq;
0.8 => inst.noteOn;
4::second => now;
0.8 => inst.noteOff;
500::ms => now;
