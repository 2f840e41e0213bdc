import com.galdanix.dict.danishencyclop.free.EncodedTextDecoder;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Reads the file named as the argument, decodes its bytes and prints the text. */
public class Decode {
    public static void main(String[] args) throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get(args[0]));
        System.out.println(new EncodedTextDecoder().decode(bytes));
    }
}
