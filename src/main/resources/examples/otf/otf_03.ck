// Hihat on the eighths: plays data/hihat.wav on the sixteenths marked 1, for four bars.
SndBuf buf => dac;
me.dir() + "data/hihat.wav" => buf.read;
buf.samples() => buf.pos;
[1,0,1,0, 1,0,1,0, 1,0,1,0, 1,0,1,0] @=> int hits[];
for (0 => int i; i < 4 * hits.size(); i++) {
    if (hits[i % hits.size()] == 1) 0 => buf.pos;
    125::ms => now;
}
