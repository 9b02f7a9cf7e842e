package co.fentavan.responses;

/*
 * A class defining a response from our server.
 */
public class FentavanResponse {
    /**
     * Shared by every response and read from the server's success field.
     */
    public int success;
}
