package com.bratavo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import standin.Game;

/** One started game for all tests (the registries take each entry once), and what reached the player since the last look. */
final class Host {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Game game;

    static synchronized Game game() throws ReflectiveOperationException {
        if (game == null) game = new Game(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        return game;
    }

    /** Types the lines and returns what the player was shown meanwhile. */
    static synchronized String type(String... lines) throws ReflectiveOperationException {
        game();
        OUT.reset();
        for (String line : lines) game.line(line);
        return OUT.toString(StandardCharsets.UTF_8);
    }

    private Host() {}
}
