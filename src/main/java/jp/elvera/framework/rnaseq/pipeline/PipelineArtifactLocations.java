/*
 * Rewrites absolute paths stored in a run's state JSON so they point where the final cleanup moved
 * them. read parses state.json, takes the run folder's parent as the pipeline root and calls
 * rewrite; rewrite collects the in-root relocations, then relocate walks every other top-level
 * value recursively, replacing matching path strings. The tree is changed in place.
 */
package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Applies the relocations of the final cleanup plan (state "final_cleanup", array "relocations"
 * of {source, destination}) to every path recorded in a run state. Only relocations whose both
 * ends lie inside the pipeline root are applied; a path below a relocated folder moves with it.
 */
public final class PipelineArtifactLocations {
    private final Path pipelineRoot;

    public PipelineArtifactLocations(final Path pipelineRoot) {
        // Absolute and normalized so the startsWith checks compare whole path components with the
        // normalized relocation ends.
        this.pipelineRoot = pipelineRoot.toAbsolutePath().normalize();
    }

    /** Reads state.json and returns it with the recorded relocations applied. */
    public static JsonObject read(final Path stateJson) {
        try {
            final JsonObject state = JsonParser.parseString(Files.readString(stateJson)).getAsJsonObject();
            // The run folder holds state.json and the pipeline root is its parent, e.g.
            // /p/run1/state.json gives root /p.
            final Path run = stateJson.toAbsolutePath().normalize().getParent();
            new PipelineArtifactLocations(run.getParent()).rewrite(state);
            return state;
        } catch (final IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Rewrites the state in place; the cleanup plan itself keeps its original paths. */
    public void rewrite(final JsonObject state) {
        // Insertion order decides which relocation wins when a path lies under several sources,
        // since relocate returns on the first match.
        final Map<Path, Path> relocations = new LinkedHashMap<>();
        if (state.has("final_cleanup") && state.getAsJsonObject("final_cleanup").has("relocations")) {
            for (final JsonElement element : state.getAsJsonObject("final_cleanup").getAsJsonArray("relocations")) {
                final Path source = Path.of(element.getAsJsonObject().get("source").getAsString()).toAbsolutePath().normalize();
                final Path destination = Path.of(element.getAsJsonObject().get("destination").getAsString()).toAbsolutePath().normalize();
                if (source.startsWith(pipelineRoot) && destination.startsWith(pipelineRoot)) relocations.put(source, destination);
            }
        }
        // Without applicable relocations the state is left untouched and nothing is walked.
        if (relocations.isEmpty()) return;
        for (final Map.Entry<String, JsonElement> entry : state.entrySet()) {
            if (!entry.getKey().equals("final_cleanup")) entry.setValue(relocate(entry.getValue(), relocations));
        }
    }

    private static JsonElement relocate(final JsonElement value, final Map<Path, Path> relocations) {
        // Objects and arrays are rewritten in place; only string primitives may yield a new
        // element.
        if (value.isJsonObject()) {
            value.getAsJsonObject().entrySet().forEach(entry -> entry.setValue(relocate(entry.getValue(), relocations)));
        } else if (value.isJsonArray()) {
            for (int index = 0; index < value.getAsJsonArray().size(); index++)
                value.getAsJsonArray().set(index, relocate(value.getAsJsonArray().get(index), relocations));
        } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            final Path path;
            try {
                path = Path.of(value.getAsString());
            } catch (final RuntimeException notAPath) {
                return value;
            }
            // Relative strings are never relocated, because every relocation source is absolute.
            if (!path.isAbsolute()) return value;
            for (final Map.Entry<Path, Path> relocation : relocations.entrySet()) {
                // Example: source /p/a, destination /p/b, value /p/a/x/y.bam relativizes to
                // x/y.bam and becomes /p/b/x/y.bam.
                if (path.normalize().startsWith(relocation.getKey()))
                    return new JsonPrimitive(relocation.getValue().resolve(relocation.getKey().relativize(path.normalize())).toString());
            }
        }
        return value;
    }
}
