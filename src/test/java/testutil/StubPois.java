/*
 * Reads every file in stubs/data/chunks as a JSON list of maps, turns each map into a TCIPoi,
 * stores it with createOrUpdate and returns the table's row count.
 */
package testutil;

import com.elnobex.core.utils.JSONUtils;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import unnamed.ManifestRepository;

/**
 * Fills the app's POI table from the stub server's chunk files, as the app's chunk download
 * stores them (JSON maps turned into TCIPoi rows).
 */
public final class StubPois {

    public static long load() throws Exception {
        ManifestRepository repository = ManifestRepository.getInstance();
        // The folder path is relative to the working directory, so tests must run from the module
        // root.
        for (File chunk : new File("stubs/data/chunks").listFiles()) {
            for (Map<String, Object> map : JSONUtils.toMapList(FileUtils.readFileToString(chunk, StandardCharsets.UTF_8))) {
                // createOrUpdate writes over an existing row with the same key instead of adding
                // one, so a second load does not grow the table.
                repository.poiDao.createOrUpdate((TCIPoi) JSONUtils.fromMapToObject(map, TCIPoi.class));
            }
        }
        return repository.poiDao.countOf();
    }
}
