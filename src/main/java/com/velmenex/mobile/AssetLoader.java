/*
 * Parses XML into DOM documents from strings, files or app assets, and finds configuration files
 * by searching app storage before bundled assets. Parse or I/O failures are logged and produce
 * null rather than an exception. loadXMLDocumentWithOrigin tries "Test" plus the name and then the
 * plain name, first in the external files directory and then the internal one. It falls back to
 * assets and reports where the document came from as "test", "files" or "assets".
 */
package com.velmenex.mobile;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AssetLoader {
  private static final String TAG = "AssetLoader";

  public AssetLoader() {

  }

  // Turns off external entity and DTD loading where the parser supports it
  private static void disableExternalEntities(DocumentBuilderFactory dbf) {
    // Each feature is set on its own with failures ignored, so a parser lacking one of them still
    // gets the rest.
    String[] features = {
        "http://xml.org/sax/features/external-general-entities",
        "http://xml.org/sax/features/external-parameter-entities",
        "http://apache.org/xml/features/nonvalidating/load-external-dtd"
    };
    for (String feature : features) {
      try {
        dbf.setFeature(feature, false);
      } catch (Exception e) {
        // feature not supported by this parser
      }
    }
  }

  /**
   * Returns null on any failure. The stream is not closed here, so the caller still owns it.
   */
  public static Document getDomElement(InputStream inputStream) {
    Document doc = null;
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    disableExternalEntities(dbf);
    try {
      DocumentBuilder db = dbf.newDocumentBuilder();
      doc = db.parse(inputStream);

    } catch (ParserConfigurationException e) {
      Log.e(TAG, e.getMessage());
    } catch (SAXException e) {
      Log.e(TAG, e.getMessage());
    } catch (IOException e) {
      Log.e(TAG, e.getMessage());
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    }
    return doc;
  }

  /**
   * Parses XML text.
   */
  public static Document getDomElement(String xml) {
    // Works like the stream overload, but reads characters from the string, so no byte decoding is
    // involved.
    Document doc = null;
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    disableExternalEntities(dbf);
    try {
      DocumentBuilder db = dbf.newDocumentBuilder();
      InputSource is = new InputSource();
      is.setCharacterStream(new StringReader(xml));
      doc = db.parse(is);
    } catch (ParserConfigurationException e) {
      Log.e(TAG, e.getMessage());
    } catch (SAXException e) {
      Log.e(TAG, e.getMessage());
    } catch (IOException e) {
      Log.e(TAG, e.getMessage());
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    }

    return doc;
  }

  public static Document loadXMLDocument(File filePath) {
    InputStream is = readFromFile(filePath);
    // readFromFile returns null for a missing or unreadable file, and close tolerates null, so
    // this path never throws for a bad file.
    Document doc = is == null ? null : getDomElement(is);
    close(is);

    return doc;
  }

  public static Document loadXMLDocument(String filename, Context context) {
    Pair<String, Document> pair = loadXMLDocumentWithOrigin(filename, context);
    return pair == null ? null : pair.second;
  }

  public static Pair<String, Document> loadXMLDocumentWithOrigin(String filename, Context context) {
    ArrayList<File> paths = new ArrayList<>();
    // For "products.xml" the candidates are "Testproducts.xml" and then "products.xml".
    String files[] = {"Test" + filename, filename};
    Document doc = null;

    File extDir = context.getExternalFilesDir(null);
    if (extDir != null) {
      paths.add(extDir);
    }

    File intDir = context.getFilesDir();
    if (intDir != null) {
      paths.add(intDir);
    }

    // The search order is the external directory before the internal one, and within each, the
    // test name before the plain one. A file that exists but fails to parse is skipped and the
    // search goes on.
    if (paths.size() > 0) {
      for (File path : paths) {
        for (String file : files) {
          File xml = new File(path, file);
          if (xml.exists() && xml.isFile()) {
            Log.i(AssetLoader.TAG, "Loading " + xml.getAbsolutePath());
            doc = AssetLoader.loadXMLDocument(xml);
            if (doc != null) {
              // The origin is "test" only when the Test-prefixed name matched.
              String origin = file.equals(files[0]) ? "test" : "files";
              return new Pair<>(origin, doc);
            }
          }
        }
      }
    }

    InputStream is = readFromAsset(filename, context);
    if (is == null) {
      return null;
    } else {
      Log.i(AssetLoader.TAG, "Loading asset " + filename);
      doc = AssetLoader.getDomElement(is);
      close(is);
      // A pair is returned even when parsing the asset failed, so callers must check second for
      // null.
      return new Pair<>("assets", doc);
    }
  }

  public static InputStream readFromAsset(String filePath, Context context) {
    InputStream inputStream = null;
    try {
      // Any exception, such as a missing asset, is printed and yields null.
      inputStream = context.getResources().getAssets().open(filePath, AssetManager.ACCESS_UNKNOWN);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return inputStream;
  }

  /**
   * Safe to call with null. A close failure is only logged.
   */
  private static void close(InputStream inputStream) {
    try {
      if (inputStream != null) {
        inputStream.close();
      }
    } catch (IOException e) {
      Log.e(TAG, e.getMessage());
    }
  }

  public static InputStream readFromFile(File filePath) {
    InputStream inputStream = null;
    try {
      inputStream = new FileInputStream(filePath);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return inputStream;
  }
}
