package com.ixtator.connectvty.utils.client;

/**
 * @hide
 * */

public interface ConnectionPolicy {
    /**
     * @param   enviados Es un arreglo con un valor booleano para cada frame del lote actual. Las
     *                   entradas están inicializadas con {@code false}, y para cada frame que es
     *                   completado con éxito, la entrada correspondiente es seteada a {@code true}.
     *
     * @param   numberInBatch Cuantas secuencia tiene el frame que se va a mandar en el arreglo de
     *                        {@code enviados}
     *
     * @return Un valor booleano que indica si el frame que requiere permiso debe ser encolado para
     * enviarse.
     * */
    boolean send(boolean[] enviados, int numberInBatch);
}
