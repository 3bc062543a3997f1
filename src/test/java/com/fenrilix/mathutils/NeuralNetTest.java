/*
 * Drives NeuralNet through single forward and backward passes, sets the weight fields W1 and W2
 * directly by reflection to check one gradient step, and parses the cost lines that run, test and
 * test2 print. The costs helper requires every printed line to start with "Cost = ", so any other
 * output from those methods fails these tests.
 */
package com.fenrilix.mathutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class NeuralNetTest {
  private static final double[] X = { 0.1, 0.2, 0.3, 0.4, 0.5 };

  /** The cost printed on each line of a training run. */
  private static double[] costs(String out) {
    String[] lines = out.split("\\R");
    double[] costs = new double[lines.length];
    for (int i = 0; i < lines.length; i++) {
      assertTrue(lines[i], lines[i].startsWith("Cost = "));
      // "Cost = " is 7 characters, so the number runs from index 7 to the first tab.
      costs[i] = Double.parseDouble(lines[i].substring(7, lines[i].indexOf('\t')));
    }
    return costs;
  }

  @Test
  public void backPropagationMovesTheOutputTowardTheTarget() {
    NeuralNet net = new NeuralNet();
    net.forPropagate(X);
    double[][] out = net.getOutput();
    assertEquals(1, out.length);
    assertEquals(1, out[0].length);
    assertTrue(out[0][0] >= 0 && out[0][0] <= 1); // 500 random weights can saturate to 1.0

    net = new NeuralNet(8, 1, 5);
    net.forPropagate(X);
    double before = net.getOutput()[0][0];
    // One step toward a target of 0 must lower the output for the same input.
    net.backPropagate(X, new double[] { 0 });
    net.forPropagate(X);
    assertTrue(net.getOutput()[0][0] < before);
  }

  @Test
  public void hiddenLayerGradientUsesTheSigmoidDerivative() throws Exception {
    // One input and one hidden node with W1 = 0 and W2 = 1: A1 = 0.5, so dZ1 = A2 * 0.5 * 0.5.
    NeuralNet net = new NeuralNet(1, 1, 1);
    // The fields are looked up by name, so renaming W1 or W2 breaks this test.
    Field w1 = NeuralNet.class.getDeclaredField("W1");
    Field w2 = NeuralNet.class.getDeclaredField("W2");
    w1.setAccessible(true);
    w2.setAccessible(true);
    w1.set(net, new double[][] { { 0 } });
    w2.set(net, new double[][] { { 1 } });
    net.forPropagate(new double[] { 1 });
    double a2 = net.getOutput()[0][0];
    net.backPropagate(new double[] { 1 }, new double[] { 0 });
    // Starting from W1 = 0, one step is expected to subtract 0.01 times the hidden gradient A2 *
    // 0.25.
    assertEquals(-0.01 * a2 * 0.25, ((double[][]) w1.get(net))[0][0], 1e-15);
  }

  @Test
  public void runLowersTheCostOfOneCase() throws Exception {
    NeuralNet net = new NeuralNet(8, 1, 5);
    // 800 iterations are expected to print exactly two cost lines, the later one lower.
    double[] costs = costs(Console.capture(() -> net.run(800, X, new double[] { 0 })));
    assertEquals(2, costs.length);
    assertTrue(costs[1] < costs[0]);
  }

  @Test
  public void testLowersTheCostOfABatch() throws Exception {
    NeuralNet net = new NeuralNet(4, 4, 2);
    // The four XOR cases, one input pair per row, with the targets in y in the same order.
    double[][] x = { { 0, 0 }, { 0, 1 }, { 1, 0 }, { 1, 1 } };
    double[][] y = { { 0 }, { 1 }, { 1 }, { 0 } };
    double[] costs = costs(Console.capture(() -> net.test(800, x, y)));
    assertEquals(2, costs.length);
    assertTrue(costs[1] < costs[0]);
  }

  @Test
  public void xorGatePrintsCostAndEachPrediction() throws Exception {
    // 1200 iterations are expected to print three cost lines, along with the prediction for the
    // fourth case.
    String out = Console.capture(() -> new NeuralNet(4, 1, 2).test2(1200));
    assertEquals(3, costs(out).length);
    assertTrue(out.contains("\t X4 = [["));
  }
}
