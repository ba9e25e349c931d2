// Kick and snare together: data/kick.wav on one and three, data/snare.wav on two and four, for four bars.
SndBuf kick => dac;
SndBuf snare => dac;
me.dir() + "data/kick.wav" => kick.read;
me.dir() + "data/snare.wav" => snare.read;
kick.samples() => kick.pos;
snare.samples() => snare.pos;
for (0 => int i; i < 16; i++) {
    if (i % 2 == 0) 0 => kick.pos; else 0 => snare.pos;
    500::ms => now;
}
