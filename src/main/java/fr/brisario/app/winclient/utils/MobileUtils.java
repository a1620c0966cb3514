/*
 * Supplies a fixed list of vehicle brands for selection and a linear fare formula. The brand list
 * is built once at class load. formulaPrice reads the public baseFare at each call, so reassigning
 * it changes every later price, while the two rates stay private to this class.
 */
package fr.brisario.app.winclient.utils;

import fr.brisario.app.winclient.model.Marque;

import java.util.Arrays;
import java.util.List;

public class MobileUtils {

    /**
     * Index 0 is a prompt, not a brand, so code using entries as brands must skip it.
     * Arrays.asList gives a fixed size: set works, but add and remove throw. PORSCHE occurs at two
     * consecutive positions.
     */
    public static final List<Marque> LIST_MARQUE = Arrays.asList(
            new Marque("Faites votre choix"),
            new Marque("AIXAM"),
            new Marque("ALFA ROMEO"),
            new Marque("AMERICAN MOTORS"),
            new Marque("ARTEGA"),
            new Marque("ASTON MARTIN"),
            new Marque("AUDI"),
            new Marque("AUSTIN"),
            new Marque("BENTLEY"),
            new Marque("BERTONE"),
            new Marque("BMW"),
            new Marque("BMW-ALPINA"),
            new Marque("BUGATTI"),
            new Marque("BUICK"),
            new Marque("CADILLAC"),
            new Marque("CATERHAM"),
            new Marque("CHEVROLET"),
            new Marque("CHRYSLER"),
            new Marque("CITROEN"),
            new Marque("DACIA"),
            new Marque("DAEWOO"),
            new Marque("DAIHATSU"),
            new Marque("DAIMLER"),
            new Marque("DE TOMASO"),
            new Marque("DODGE"),
            new Marque("DONKERVOORT"),
            new Marque("DS AUTOMOBILES"),
            new Marque("FERRARI"),
            new Marque("FIAT"),
            new Marque("FISKER"),
            new Marque("FORD"),
            new Marque("FORD (USA)"),
            new Marque("HONDA"),
            new Marque("HS"),
            new Marque("HUMMER"),
            new Marque("HYUNDAI"),
            new Marque("INFINITI"),
            new Marque("INNOCENTI"),
            new Marque("ISUZU (GM)"),
            new Marque("ISUZU (J)"),
            new Marque("IVECO"),
            new Marque("JAGUAR"),
            new Marque("JEEP"),
            new Marque("KIA"),
            new Marque("KTM"),
            new Marque("LADA"),
            new Marque("LAMBORGHINI"),
            new Marque("LANCIA"),
            new Marque("LAND ROVER"),
            new Marque("LEXUS"),
            new Marque("LIGIER"),
            new Marque("LOTUS"),
            new Marque("MASERATI"),
            new Marque("MAZDA"),
            new Marque("McLAREN"),
            new Marque("MERCEDES-BENZ"),
            new Marque("MG"),
            new Marque("MINELLI"),
            new Marque("MINI"),
            new Marque("MITSUBISHI"),
            new Marque("MORGAN"),
            new Marque("NISSAN"),
            new Marque("OLDSMOBILE"),
            new Marque("OPEL"),
            new Marque("PEUGEOT"),
            new Marque("PONTIAC"),
            new Marque("PORSCHE"),
            new Marque("PORSCHE"),
            new Marque("PUCH"),
            new Marque("QVALE"),
            new Marque("RELIANT"),
            new Marque("RENAULT"),
            new Marque("ROLLS-ROYCE"),
            new Marque("ROVER"),
            new Marque("SAAB"),
            new Marque("SEAT"),
            new Marque("SECMA"),
            new Marque("SKODA"),
            new Marque("SMART"),
            new Marque("SSANG YONG"),
            new Marque("SUBARU"),
            new Marque("SUZUKI"),
            new Marque("TALBOT"),
            new Marque("TATA"),
            new Marque("TAZZARI"),
            new Marque("TESLA"),
            new Marque("THINK"),
            new Marque("TOYOTA"),
            new Marque("TVR"),
            new Marque("VENTURI"),
            new Marque("VOLVO"),
            new Marque("VW"),
            new Marque("WIESMANN"),
            new Marque("ZAGATO")
    );

    public static double baseFare = 2.55;
    /**
     * Private, so only this class can change them; baseFare, by contrast, is writable from
     * anywhere.
     */
    private static double timeRate = 0.35, distanceRate = 1.75;


    /**
     * Base plus per-kilometre and per-minute parts, unrounded; e.g. kms 10, min 20 gives 2.55 +
     * 17.5 + 7.0 = 27.05. Negative inputs lower the result below the base.
     */
    public static double formulaPrice(double kms, double min){
        return (baseFare +(distanceRate * kms) + (timeRate * min));
    }
}
